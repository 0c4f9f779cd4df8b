/*
 * Runs the library end to end inside a Robolectric test. It delivers an install-referrer broadcast
 * and prints both stored referrers, then starts a local HTTP server over the stubs/server folder.
 * It loads a popup ad, shows it and dismisses its dialog, then starts the SDK, taps the float
 * button and prints the dashboard entries. Listener callbacks go into the calls list, and
 * waitForCalls runs the main looper until that list reaches the expected length, so each step
 * waits on the one before. Results are printed, not asserted.
 */
package com.caldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldaza.CaldaZaSDK;

import com.caldaza.ads.AdListener;
import com.caldaza.ads.PopupAd;
import com.caldaza.ads.utils.SharedPreferenceUtils;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;
import com.caldaza.stubs.StubServer;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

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
    /**
     * Each listener callback, in arrival order. The waits check only its size, so an
     * onAdLoadedError fills a step just as onAdLoaded would.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Runs the main looper, as a device would, until the listener has heard the given number of
     * calls (at most 10 s).
     */
    private void waitForCalls(int count) throws InterruptedException {
        // 1000 rounds of about 10 ms give the 10 s cap. When the cap runs out, the method simply
        // returns and the run goes on without the call.
        for (int i = 0; i < 1000 && calls.size() < count; i++) {
            // Retrofit callbacks are posted to the main looper, and idling it here is what runs
            // them.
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
        // Idling delivers the queued broadcast to its receivers before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ads referrer: " + SharedPreferenceUtils.getStringValue(activity, "referrer"));
        System.out.println("sdk referrer: " + Preference.getString(activity, Utils.KEY_REFERRER));

        // Port 0 lets the system pick a free port, which the next line reads back.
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
        // With debug on, this URL sends the load to the local server's ad.json.
        popupAd.setApiDebugUrl(serverUrl + "/ad.json");
        popupAd.loadAd();
        waitForCalls(1);
        System.out.println("popup ad banners: " + popupAd.getListImageUrl());
        popupAd.show();
        waitForCalls(2);
        // The newest dialog is the popup, and its class name shows which dialog type the ad chose.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("popup ad shows in " + dialog.getClass().getSimpleName());
        dialog.dismiss();
        waitForCalls(3);

        // Float button: start the SDK, click the button as the player would, read the dashboard.
        CaldaZaSDK.getInstance().start(activity, serverUrl + "/startup.json");
        // The overlay view exists only once the start-up response has been handled on the main
        // looper, so this polls for it within the same 10 s budget.
        for (int i = 0; i < 1000 && CaldaZaSDK.getInstance().getOverlayView() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("float button shows: " + CaldaZaSDK.getInstance().getOverlayView().isShowing());
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager, so the button's windows can be
        // found here.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // The button's touchable window is the plain LinearLayout.
            if (window.getClass() == LinearLayout.class) {
                View button = ((ViewGroup) window).getChildAt(0);
                long now = SystemClock.uptimeMillis();
                // A down and then an up at the same point and time make a tap, as a player's
                // finger would.
                button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
                button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
            }
        }
        // Runs any work the tap posted, before the dashboard is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CaldaZaDashboardDialog dashboard = (CaldaZaDashboardDialog) activity.getFragmentManager().findFragmentByTag("Dashboard Fragment");
        ViewGroup entries = (ViewGroup) dashboard.getView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry instanceof TextView) {
                // CountdownChronometer is itself a TextView, so it passes the check above and is
                // labelled separately here.
                String kind = entry instanceof CountdownChronometer ? "event ends in " : "entry ";
                System.out.println("dashboard " + kind + ((TextView) entry).getText());
            }
        }
        System.out.println("float button shows while the dashboard is open: " + CaldaZaSDK.getInstance().getOverlayView().isShowing());
        // A zero delay frees the port at once.
        server.stop(0);
    }
}
