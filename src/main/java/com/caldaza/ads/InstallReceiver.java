/*
 * Stores the broadcast's referrer extra in the ads preferences under the same key it reads from. A
 * missing extra is passed on as null, and any exception is printed instead of failing the
 * receiver.
 */
package com.caldaza.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldaza.ads.utils.SharedPreferenceUtils;

/**
 * Keeps the install referrer in the ads preferences.
 */
public class InstallReceiver extends BroadcastReceiver {
    public static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferenceUtils.saveStringValue(context, KEY_REFERRER, intent.getStringExtra(KEY_REFERRER));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
