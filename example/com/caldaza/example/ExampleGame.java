package com.caldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldaza.ads.utils.SharedPreferenceUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host game's part, under Robolectric: it starts the library's jobs through their public calls
 * and prints what comes back. Run it with: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Install referrer: Android delivers the store's broadcast to the manifest's receiver.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_medium=café"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ads referrer: " + SharedPreferenceUtils.getStringValue(activity, "referrer"));
        System.out.println("sdk referrer: " + Preference.getString(activity, Utils.KEY_REFERRER));
    }
}
