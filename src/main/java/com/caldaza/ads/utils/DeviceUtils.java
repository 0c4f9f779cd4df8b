/*
 * Screen metric helpers. saveMarResolution stores the activity's display width and height in the
 * ads preferences, and the width and height getters read those values back. When nothing has been
 * saved, the getters fall back to the current display metrics. Density and orientation are always
 * read live from resources. The saved sizes stay until saveMarResolution runs again, so after a
 * rotation they keep the earlier width and height.
 */
package com.caldaza.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {
    private static final String KEY_SCREEN_WIDTH = "screen_width";
    private static final String KEY_SCREEN_HEIGHT = "screen_height";

    /**
     * Keeps the activity's screen size, which the size getters below then read.
     */
    public static void saveMarResolution(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Any failure here, such as an activity without a window manager, is printed, and
            // nothing is saved.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            SharedPreferenceUtils.saveIntValue(activity, KEY_SCREEN_WIDTH, metrics.widthPixels);
            SharedPreferenceUtils.saveIntValue(activity, KEY_SCREEN_HEIGHT, metrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The saved width, or the display's when none was saved.
     */
    public static int getScreenWidthInPixels(Context context) {
        // The fallback is read from the display on every call and is used only when no width has
        // been saved.
        return SharedPreferenceUtils.getIntValue(context, KEY_SCREEN_WIDTH, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeightInPixels(Context context) {
        return SharedPreferenceUtils.getIntValue(context, KEY_SCREEN_HEIGHT, context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
