/*
 * Runs PopupAd under Robolectric against a local MockWebServer. setUp serves the two stub banner
 * files and a per-test "/ad" body by path, answers 404 to any other path, and records every
 * listener callback as a string in events. The tests cover loading, showing and clicking banners,
 * the dialog each popup type opens, the AdMob path, load errors, dp conversion, offer wall parsing
 * and the advertising id. Results come from the server's threads, so the helpers wait by idling
 * the main looper between short sleeps.
 */
package com.caldaza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.caldaza.ads.dialogs.Type5Dialog;
import com.caldaza.ads.dialogs.Type_1_3_Dialog;
import com.caldaza.ads.dialogs.Type_2_4_Dialog;
import com.caldaza.ads.models.MOfferWall;
import com.caldaza.ads.utils.Utils;
import com.caldaza.ads.views.GifImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Maps each path to its canned response; load replaces the "/ad" entry before each request.
     */
    private final Map<String, MockResponse> responses = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private PopupAd ad;

    @Before
    public void setUp() throws Exception {
        for (String banner : new String[]{"banner.png", "banner.gif"}) {
            // The banner files are read from stubs/server relative to the working directory, so
            // the tests need to run where that path resolves.
            byte[] bytes = Files.readAllBytes(new File("stubs/server", banner).toPath());
            responses.put("/" + banner, new MockResponse().setBody(new Buffer().write(bytes)));
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Runs on the server's threads. "/show" and "/click" have no entry and get 404,
                // yet the requests are still recorded for takeRequest.
                MockResponse response = responses.get(request.getPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = new PopupAd(activity);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdLoadedError(int errorCode, String message) {
                events.add("error " + errorCode + " " + message);
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }
        });
        // The ad request then goes to the mock server's "/ad", whose body each test sets through
        // load.
        ad.enableDebug(true);
        ad.setApiDebugUrl(server.url("/ad").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Glide keeps a process-wide instance; tearing it down keeps one test's image loads out of
        // the next.
        Glide.tearDown();
    }

    /**
     * bannersJson(1, "/a.png") gives status 1, popup_type 1, show_ads_url at the server's /show,
     * and one item with banner_url at /a.png, the fixed package and store URLs, and click_url at
     * /click. A comma goes before every item but the first.
     */
    private String bannersJson(int popupType, String... banners) {
        StringBuilder items = new StringBuilder();
        for (String banner : banners) {
            items.append(items.length() > 0 ? "," : "").append("{\"banner_url\":\"").append(server.url(banner))
                    .append("\",\"package_name\":\"com.example.racing\",\"open_url\":\"market://details?id=com.example.racing\"")
                    .append(",\"click_url\":\"").append(server.url("/click")).append("\"}");
        }
        return "{\"status\":1,\"popup_type\":" + popupType + ",\"show_ads_url\":\"" + server.url("/show") + "\",\"items\":[" + items + "]}";
    }

    /**
     * Loads the ad from the given JSON and waits for the listener's first answer.
     */
    private String load(String json) throws Exception {
        // Cleared first so events.get(0) is this load's answer; if none comes in time, get throws
        // and the test fails.
        events.clear();
        responses.put("/ad", new MockResponse().setBody(json));
        ad.loadAd();
        idleUntil(1);
        return events.get(0);
    }

    private void idleUntil(int eventCount) throws Exception {
        // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about five
        // seconds, so callbacks posted from network threads reach the listener. It stops as soon
        // as eventCount events are in.
        for (int i = 0; i < 500 && events.size() < eventCount; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private RecordedRequest takeRequest(String path) throws Exception {
        RecordedRequest request;
        // Takes requests in arrival order. Requests with other paths, such as banner downloads,
        // are consumed and skipped; after 5 s with no request it returns null.
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !path.equals(request.getPath()));
        return request;
    }

    /**
     * Sends a down and an up at the same point and time, in the view's own coordinates, since the
     * events go straight to the view.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collectBanners(View view, List<GifImageView> banners) {
        if (view instanceof GifImageView) {
            banners.add((GifImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBanners(((ViewGroup) view).getChildAt(i), banners);
            }
        }
    }

    @Test
    public void loadsBannersThenShowsThemAndHandlesClickAndClose() throws Exception {
        assertEquals("loaded", load(bannersJson(2, "/banner.png", "/banner.gif")));
        // Loading also downloads the banners: a banner that 404s fails the load, as
        // loadErrorsReachTheListener shows.
        assertTrue(ad.isLoaded());
        assertEquals(Arrays.asList(server.url("/banner.png").toString(), server.url("/banner.gif").toString()), ad.getListImageUrl());

        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Type_2_4_Dialog);
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened"), events);
        // show posts to show_ads_url; the mock answers 404, but the request is still recorded.
        assertEquals("POST", takeRequest("/show").getMethod());

        List<GifImageView> banners = new ArrayList<>();
        collectBanners(dialog.getWindow().getDecorView(), banners);
        assertEquals(2, banners.size());
        assertNotNull(banners.get(0).getDrawable());
        assertNotNull(banners.get(1).getDrawable());

        // Not installed: the store page opens, and the click is posted with installed=0.
        tap(banners.get(0), 1, 1);
        // With no launcher activity for com.example.racing, the click opens open_url instead.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.racing", opened.getDataString());
        assertEquals("installed=0", takeRequest("/click").getBody().readUtf8());
        assertTrue(dialog.isShowing());

        // Installed: the app opens, and the click is posted with installed=1.
        ComponentName main = new ComponentName("com.example.racing", "com.example.racing.Main");
        // Registering a launcher activity for the package makes it count as installed, so the same
        // tap now starts that activity.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        tap(banners.get(0), 1, 1);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals("installed=1", takeRequest("/click").getBody().readUtf8());

        // A gesture that ends in a cancel leaves no movement behind: the next tap still opens.
        long now = SystemClock.uptimeMillis();
        banners.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banners.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, 2, 0));
        Thread.sleep(200);
        banners.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 3, 3, 0));
        banners.get(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 3, 3, 0));
        tap(banners.get(0), 1, 1);
        // getNextStartedActivity consumed the earlier start, so this checks a new one.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // A single tap outside the content, through the dialog's window, dismisses.
        tap(dialog.getWindow().getDecorView(), 1, 1);
        // A single tap is only known once the double-tap timeout has passed without a second tap,
        // so the clock is moved 50 ms past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
    }

    @Test
    public void eachPopupTypeOpensItsDialogAndAnUnknownOneFails() throws Exception {
        // Indexed by popup type, with slot 0 unused. Each type gets two banner items, but types 1
        // and 3 show only one of them, as the count check below requires.
        Class<?>[] expected = {null, Type_1_3_Dialog.class, Type_2_4_Dialog.class, Type_1_3_Dialog.class, Type_2_4_Dialog.class, Type5Dialog.class};
        for (int type = 1; type <= 5; type++) {
            assertEquals("loaded", load(bannersJson(type, "/banner.png", "/banner.png")));
            ad.show();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(expected[type], dialog.getClass());
            List<GifImageView> banners = new ArrayList<>();
            collectBanners(dialog.getWindow().getDecorView(), banners);
            assertEquals(type == 1 || type == 3 ? 1 : 2, banners.size());
            // Each dialog is dismissed and the looper idled before the next load shows another.
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // An unknown type still loads; the failure comes from show, synchronously, with code 101.
        assertEquals("loaded", load(bannersJson(9, "/banner.png")));
        events.clear();
        ad.show();
        assertEquals(Arrays.asList("error 101 Ad load failed!"), events);
    }

    @Test
    public void admobStatusLoadsAndShowsTheInterstitial() throws Exception {
        assertEquals("loaded", load("{\"status\":2,\"pub_key_admob\":\"unit-1\"}"));

        ad.show();
        // The interstitial is found as the latest AlertDialog, and dismissing it gives closed.
        AlertDialog interstitial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
    }

    @Test
    public void loadErrorsReachTheListener() throws Exception {
        // Status 0 passes the server's error text with code 103, status 3 gives "Error!!!", and a
        // banner that 404s gives "Ad load failed!". After that last one isLoaded is false.
        assertEquals("error 103 No ads today", load("{\"status\":0,\"error\":\"No ads today\"}"));
        assertEquals("error 103 Error!!!", load("{\"status\":3}"));
        assertEquals("error 103 Ad load failed!", load(bannersJson(1, "/missing.png")));
        assertFalse(ad.isLoaded());

        // The URL is read before shutdown; afterwards the connection fails, and only the 101
        // prefix of the error is checked.
        String url = server.url("/ad").toString();
        server.shutdown();
        ad.setApiDebugUrl(url);
        assertTrue(load("{}").startsWith("error 101 "));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, loadAd answers 100 without the looper being idled, so the check
        // comes before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        events.clear();
        ad.loadAd();
        assertEquals(Arrays.asList("error 100 Connection error"), events);
    }

    @Test
    public void dpConvertsToPxByTheLogicalDensity() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Density 2 turns 10 dp into 20 px, while xdpi 400 would give 10 × 400 / 160 = 25, so the
        // result shows that the logical density is used.
        metrics.density = 2;
        metrics.xdpi = 400;
        assertEquals(20, Utils.dpToPx(activity, 10));
    }

    @Test
    public void offerWallSplitsFeaturedAndNormalItems() throws Exception {
        // The featured list has one item; normal has one item object and the bare number 5, which
        // is not counted.
        MOfferWall offerWall = new MOfferWall("{\"status\":1,\"featured\":[{\"banner_url\":\"http://a/1.png\",\"package_name\":\"com.a\"}],"
                + "\"normal\":[{\"banner_url\":\"http://a/2.png\",\"open_url\":\"market://details?id=com.b\",\"click_url\":\"http://a/c\"}, 5]}");

        assertEquals(1, offerWall.getFeaturedItems().size());
        assertTrue(offerWall.getFeaturedItems().get(0).isFeatured());
        assertEquals("com.a", offerWall.getFeaturedItems().get(0).getPackageName());
        assertEquals(1, offerWall.getItems().size());
        assertFalse(offerWall.getItems().get(0).isFeatured());
        assertEquals("http://a/2.png", offerWall.getItems().get(0).getBannerUrl());
        assertEquals("market://details?id=com.b", offerWall.getItems().get(0).getOpenUrl());
    }

    @Test
    public void advertisingIdComesFromPlayServicesOrIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // With no service bound yet, the ID is an empty string.
        assertEquals("", Utils.getAdvertisingID(context));

        // The binder checks the interface token and writes no exception. It then replies with the
        // ID string for transaction code 1 and an empty string for any other code.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        reply.writeString(code == 1 ? "38400000-8cf0-11bd-b23e-10b96e40000d" : "");
                        return true;
                    }
                });
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", Utils.getAdvertisingID(context));
    }
}
