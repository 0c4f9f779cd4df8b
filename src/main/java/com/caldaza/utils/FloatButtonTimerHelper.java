/*
 * Keeps one TimerData as a Gson JSON string under a single preference key and reads it back by
 * parsing it again. It also holds two static flags that last only as long as the process.
 */
package com.caldaza.utils;

import android.content.Context;

import com.caldaza.model.TimerData;
import com.google.gson.Gson;

/**
 * The saved event timers, and whether a countdown runs.
 */
public class FloatButtonTimerHelper {
    private static final String KEY_TIMER_DATA = "shared_pref_float_button_timer_data";

    /**
     * Static and not saved, so both start false in every new process.
     */
    private static boolean isRuningTimer;
    private static boolean canRunTimer;

    /**
     * The saved timer data, or null when none was saved.
     */
    public static TimerData getFloatButtonTimerData(Context context) {
        String json = Preference.getString(context, KEY_TIMER_DATA);
        // A missing key gives null here rather than an empty TimerData.
        return json == null ? null : new Gson().fromJson(json, TimerData.class);
    }

    public static void saveFloatButtonTimerData(Context context, TimerData timerData) {
        Preference.save(context, KEY_TIMER_DATA, new Gson().toJson(timerData));
    }

    public static boolean isRuningTimer() {
        return isRuningTimer;
    }

    public static void setisRuningTimer(boolean runingTimer) {
        isRuningTimer = runingTimer;
    }

    public static void setcanRunTimer(boolean canRun) {
        canRunTimer = canRun;
    }
}
