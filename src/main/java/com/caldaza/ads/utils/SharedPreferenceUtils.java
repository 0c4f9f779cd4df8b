/*
 * Reads and writes single string, int and boolean values in the app's private preference file.
 * Each call looks the file up again, and each read or write catches its own failures. A null
 * context makes getSharedPreferences return null, the next call throws, and the method falls back
 * to a default. Writes use commit, so they block until the value is stored and report whether that
 * worked.
 */
package com.caldaza.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in one private preference file named "ads_caldaza".
 */
public final class SharedPreferenceUtils {

    private static final String PREFERENCE_NAME = "ads_caldaza";

    public static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences mSharedPreferences = null;
        if (context != null) {
            mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    public static String getStringValue(Context context, String key) {
        // Also returned when the key holds a non-string value, because getString then throws and
        // the catch keeps this value.
        String value = "";
        try {
            SharedPreferences sp = getSharedPreferences(context);
            value = sp.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean saveStringValue(Context context, String key, String value) {
        boolean result = false;
        try {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // commit returns false when the write fails, and an exception also leaves false.
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveIntValue(Context context, String key, int value) {
        boolean result = false;
        try {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveBooleanValue(Context context, String key, boolean value) {
        boolean result = false;
        try {
            SharedPreferences sp = getSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getIntValue(Context context, String key, int defValue) {
        // On failure the result is 0, not defValue: a null context with defValue 5 returns 0.
        int value = 0;
        try {
            SharedPreferences sp = getSharedPreferences(context);
            value = sp.getInt(key, defValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        // Likewise, a failure returns false whatever defValue is.
        boolean value = false;
        try {
            SharedPreferences sp = getSharedPreferences(context);
            value = sp.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
