package com.caldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.caldaza.ads.AdListener;
import com.caldaza.ads.PopupAd;
import com.caldaza.ads.utils.SharedPreferenceUtils;
import com.caldaza.stubs.StubServer;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host game's part, under Robolectric: it starts the library's jobs through their public calls
 * and prints what comes back. Run it with: mvn -B -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private final List<String> calls = new ArrayList<>();

    /**
     * Runs the main looper, as a device would, until the listener has heard the given number of
     * calls (at most 10 s).
     */
    private void waitForCalls(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void print(String call) {
        calls.add(call);
        System.out.println("popup ad: " + call);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Install referrer: Android delivers the store's broadcast to the manifest's receiver.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=example&utm_medium=café"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ads referrer: " + SharedPreferenceUtils.getStringValue(activity, "referrer"));
        System.out.println("sdk referrer: " + Preference.getString(activity, Utils.KEY_REFERRER));

        HttpServer server = StubServer.start(0, new File("stubs/server"));
        String serverUrl = "http://localhost:" + server.getAddress().getPort();

        // Popup ad: load it from the stand-in server, show it, close it.
        PopupAd popupAd = new PopupAd(activity);
        popupAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                print("onAdLoaded");
            }

            @Override
            public void onAdLoadedError(int errorCode, String message) {
                print("onAdLoadedError " + errorCode + " " + message);
            }

            @Override
            public void onAdOpened() {
                print("onAdOpened");
            }

            @Override
            public void onAdClosed() {
                print("onAdClosed");
            }
        });
        popupAd.enableDebug(true);
        popupAd.setApiDebugUrl(serverUrl + "/ad.json");
        popupAd.loadAd();
        waitForCalls(1);
        System.out.println("popup ad banners: " + popupAd.getListImageUrl());
        popupAd.show();
        waitForCalls(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("popup ad shows in " + dialog.getClass().getSimpleName());
        dialog.dismiss();
        waitForCalls(3);
        server.stop(0);
    }
}
