package com.caldaza.ads.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    /**
     * Logs under DebugConfigs' tag, only while debugging is enabled.
     */
    public static void log(Context context, String tag, String msg) {
        if (DebugConfigs.isDebugEnable(context)) {
            Log.d(DebugConfigs.getTag(context), tag + ": " + msg);
        }
    }
}
