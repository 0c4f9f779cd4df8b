package com.caldaza.utils;

import android.content.Context;

public class Utils {
    public static final String KEY_REFERRER = "shared_pref_referrer";

    /**
     * Keeps the referrer as given, "" and null included.
     */
    public static void setReferrer(Context context, String referrer) {
        Preference.save(context, KEY_REFERRER, referrer);
    }
}
