/*
 * Adds two lookups to the inherited helpers. The status bar height comes from the platform's
 * "status_bar_height" dimension, and is 0 when that resource is missing. A screen counts as a
 * tablet when its size class is large or above.
 */
package com.caldaza.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The ads side's device facts (getDensity among them), and the overlay's.
 */
public class DeviceUtils extends com.caldaza.ads.utils.DeviceUtils {

    public static int getStatusBarHeightInPixels(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
