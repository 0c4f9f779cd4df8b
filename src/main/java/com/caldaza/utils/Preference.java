/*
 * Wraps one private SharedPreferences file. Each save opens an editor, writes a single key and
 * commits it synchronously, ignoring commit's result. Each getter reads with a default, which is
 * null for strings.
 */
package com.caldaza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, in one private preference file.
 */
public class Preference {
    private static final String PREFERENCE_NAME = "caldaza_sdk";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file to this app's user id.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, long value) {
        get(context).edit().putLong(key, value).commit();
    }

    public static void save(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }

    /**
     * A null value removes the key, so getString gives null again.
     */
    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    /**
     * The default comes back when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return get(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return get(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    /**
     * Removing a key that is not there does nothing.
     */
    public static void remove(Context context, String key) {
        get(context).edit().remove(key).commit();
    }
}
