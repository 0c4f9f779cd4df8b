/*
 * Sends the store's INSTALL_REFERRER broadcast under Robolectric and checks both stored copies of
 * the referrer: the ads side's value under "referrer" and the SDK's under KEY_REFERRER. The empty
 * and missing referrer cases are covered too.
 */
package com.caldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.caldaza.ads.utils.SharedPreferenceUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerBroadcastIsKeptByBothSides() {
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=gamé"));

        assertEquals("utm_source=gamé", SharedPreferenceUtils.getStringValue(context, "referrer"));
        // The SDK's copy lacks the "é" that the ads side keeps.
        assertEquals("utm_source=gam", Preference.getString(context, Utils.KEY_REFERRER));
    }

    @Test
    public void missingOrEmptyReferrerIsKeptAsNullOrEmpty() {
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
        assertEquals("", Preference.getString(context, Utils.KEY_REFERRER));

        // Without the extra the key ends up null, replacing the empty string stored just before.
        send(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertNull(Preference.getString(context, Utils.KEY_REFERRER));
    }
}
