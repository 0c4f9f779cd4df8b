/*
 * Robolectric tests of the floating overlay button that CaldaZaSDK shows after start-up. Each test
 * has the MockWebServer answer the SDK's start request with a config built by start(), then waits
 * for a new overlay. It then drives the overlay with touches dispatched into its windows,
 * accelerometer events and main-looper time. Finally it checks button position, visibility, alpha,
 * dialogs and stored timers. The helpers share the activity, the overlay field and the window list
 * kept by the shadow WindowManager, so start() must run before touch(), find() or assertButtonAt()
 * have any windows to work on.
 */
package com.caldaza.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;
import com.caldaza.gui.floatbutton.CaldaZaOverlayView;
import com.caldaza.model.NtfModel;
import com.caldaza.model.TimerObject;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.Preference;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The screen is 320 x 470 px at density 1: the button is 60 px, starts at (0, 185), and the
 * dismiss area is a circle of radius 64 around (160, 440) plus the strip below its center.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * Started in setUp and shut down in tearDown; each start() call enqueues one response, which
     * the SDK's next request consumes.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    /**
     * Created once per test instance and added to the shadow sensor manager in setUp, so shake()
     * can send events from a sensor the overlay may have registered for.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * Set by start(); null until a test calls it.
     */
    private CaldaZaOverlayView overlay;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(sensorManager()).addSensor(accelerometer);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Wall-clock milliseconds, the same base used for the timers' start and end values.
     */
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * For example, timer(2, 1000, 5000) gives {"id":2,"start":1000,"end":5000}; callers join
     * several with commas for the timers array.
     */
    private static String timer(int id, long start, long end) {
        return "{\"id\":" + id + ",\"start\":" + start + ",\"end\":" + end + "}";
    }

    /**
     * Starts the SDK with a start-up response of the given timers and notifications, and waits
     * for its overlay.
     */
    private void start(String timers, String notifications) throws Exception {
        // Menu item 4 has the lowest priority but show false, and items 1 and 6 tie at priority 2,
        // so the click test's expected id 1 is the first shown item among the lowest priority.
        // Timers and notifications are pasted in raw, so callers pass comma-joined JSON objects or
        // an empty string.
        server.enqueue(new MockResponse().setBody("{\"user_info\":{\"enable_timer\":true},\"game\":{\"ex\":{\"show_logo\":true}},"
                + "\"mob_menu\":{\"menu_items\":[{\"id\":4,\"priority\":1,\"show\":false,\"sub_menu\":[{\"name\":\"Hidden\"}]},"
                + "{\"id\":1,\"priority\":2,\"show\":true,\"sub_menu\":[{\"name\":\"Daily reward\"},{\"name\":\"Tournament\"}]},"
                + "{\"id\":6,\"priority\":2,\"show\":true,\"sub_menu\":[{\"name\":\"Later tie\"}]}]},"
                + "\"timers\":[" + timers + "],\"notifications\":[" + notifications + "]}"));
        // The loop waits for a different overlay instance rather than a non-null one, so a second
        // start() in the same test also waits for its own overlay.
        CaldaZaOverlayView before = CaldaZaSDK.getInstance().getOverlayView();
        CaldaZaSDK.getInstance().start(activity, server.url("/start").toString());
        // The response arrives asynchronously, so the loop alternates running posted main-thread
        // work with real 10 ms sleeps, giving up after 500 rounds (about 5 s). On timeout the old
        // overlay is kept and later assertions fail.
        for (int i = 0; i < 500 && CaldaZaSDK.getInstance().getOverlayView() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        overlay = CaldaZaSDK.getInstance().getOverlayView();
        idle(0);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; idle(0)
     * runs only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The overlay adds its windows through the application's WindowManager, so they show up in
     * this shadow's view list rather than in the activity's hierarchy.
     */
    private List<View> windows() {
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /**
     * Returns the match from the first window that holds the id, or null when none does.
     */
    private View find(int id) {
        for (View window : windows()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Matches the class exactly, so a LinearLayout subclass added as a window is skipped; returns
     * null when there is none.
     */
    private LinearLayout gestureWindow() {
        for (View window : windows()) {
            if (window.getClass() == LinearLayout.class) {
                return (LinearLayout) window;
            }
        }
        return null;
    }

    private void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Events go to the gesture window's first child, with equal down and event times; idle(0)
        // then runs whatever the touch handler posted.
        gestureWindow().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        idle(0);
    }

    private void drag(float x, float y) {
        // The button moves by the finger's offset from this down point and is clamped to the
        // screen. For example, moving to (130, 80) shifts it by (100, 50) from (0, 185) to (100,
        // 235). The dismiss check uses the finger point itself.
        touch(MotionEvent.ACTION_DOWN, 30, 30);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void assertButtonAt(float x, float y) {
        assertTrue(overlay.isShowing());
        assertEquals(x, find(R.id.layout_float).getX(), 0);
        assertEquals(y, find(R.id.layout_float).getY(), 0);
    }

    private SensorManager sensorManager() {
        return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    private void shake() {
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 0}).build());
        idle(0);
    }

    @Test
    public void startFillsTheConfigAndShowsTheButton() throws Exception {
        start("", "");

        assertButtonAt(0, 185);
        assertEquals(View.VISIBLE, gestureWindow().getVisibility());
        assertEquals(View.GONE, find(R.id.img_float_ntf).getVisibility());
        assertEquals(View.GONE, find(R.id.timer_layouts_bottom).getVisibility());
        assertEquals("Hide", ((TextView) find(R.id.txt_dismiss)).getText().toString());
    }

    @Test
    public void dragMovesTheButtonSnapsItToTheNearerEdgeAndItFadesWhenIdle() throws Exception {
        start("", "");
        touch(MotionEvent.ACTION_DOWN, 30, 30);
        touch(MotionEvent.ACTION_MOVE, 130, 80);
        assertButtonAt(100, 235);
        assertEquals(View.VISIBLE, find(R.id.layout_bottom).getVisibility());

        touch(MotionEvent.ACTION_MOVE, 900, -900);
        // The offset (870, -930) is clamped to x 260 (320 - 60) and y 0.
        assertButtonAt(260, 0);
        touch(MotionEvent.ACTION_UP, 900, -900);
        idle(300);
        assertButtonAt(260, 0);
        // The default of -1 makes a missing saved position fail the check.
        assertEquals(260, Preference.getInt(activity, "shared_float_area_x", -1));

        // The next overlay starts where this one was left.
        start("", "");
        assertButtonAt(260, 0);

        View animationLayout = find(R.id.animation_layout);
        // After 4.4 s with no touch, the button sits at half alpha with its inner layout shifted
        // 30 px, half the 60 px button width.
        idle(3000 + 1000 + 400);
        assertEquals(0.5f, animationLayout.getAlpha(), 0.01);
        assertEquals(30, animationLayout.getX(), 0.5);
    }

    @Test
    public void dismissAreaAsksThenConfirmHidesCancelPutsBackAndShakeBringsBack() throws Exception {
        start("", "");
        // (160, 440) is the centre of the dismiss circle, so releasing there opens the confirm
        // dialog and hides the button.
        drag(160, 440);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(overlay.isShowing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancel puts the button back at its position before the drag, not where the finger was.
        assertButtonAt(0, 185);

        drag(160, 440);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(overlay.isShowing());
        assertEquals(View.GONE, gestureWindow().getVisibility());
        // A notification keeps the button hidden as the user chose.
        overlay.viberateGCM(new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"message\":\"Gift\"}]", NtfModel[].class))));
        idle(1000);
        assertFalse(overlay.isShowing());

        // An x value of 30 on the accelerometer is the shake that shows the hidden button again,
        // at its earlier spot.
        shake();
        assertButtonAt(0, 185);
        // Shown again, the button no longer listens to shakes.
        drag(900, 100);
        idle(300);
        shake();
        // The drag offset (870, 70) gives (260, 255), and the shake after it leaves the button
        // there.
        assertButtonAt(260, 255);
    }

    @Test
    public void dismissAreaEdges() throws Exception {
        start("", "");
        // The circle has radius 64 around (160, 440), and below y 440 a strip spans x 96 to 224.
        // Inside points sit at exactly 64 px from the centre or the strip's edge, and outside
        // points are 1 px further: (160, 375) is 65 px away, while x 225 and 95 fall just outside
        // the strip.
        float[][] inside = {{160, 376}, {224, 470}, {96, 460}};
        float[][] outside = {{160, 375}, {225, 460}, {95, 460}};
        for (float[] point : inside) {
            drag(point[0], point[1]);
            assertNotNull(Arrays.toString(point), activity.getFragmentManager().findFragmentByTag("tag_fragment_confirm"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
        }
        for (float[] point : outside) {
            drag(point[0], point[1]);
            assertNull(Arrays.toString(point), activity.getFragmentManager().findFragmentByTag("tag_fragment_confirm"));
            assertTrue(overlay.isShowing());
        }
    }

    @Test
    public void clickOpensTheDashboardOfTheFirstVisibleLowestPriorityItem() throws Exception {
        long end = now() + 60000;
        // Timer 2 started a second ago and ends in 60 s, so the dashboard gets its end as
        // KEY_TIMER.
        start(timer(2, now() - 1000, end), "");
        touch(MotionEvent.ACTION_DOWN, 30, 30);
        touch(MotionEvent.ACTION_UP, 30, 30);

        CaldaZaDashboardDialog dashboard = (CaldaZaDashboardDialog) activity.getFragmentManager().findFragmentByTag("Dashboard Fragment");
        assertEquals(1, dashboard.getArguments().getInt(CaldaZaDashboardDialog.KEY_ID));
        assertEquals(end, dashboard.getArguments().getLong(CaldaZaDashboardDialog.KEY_TIMER));
        ViewGroup content = (ViewGroup) dashboard.getView();
        // The dashboard content holds a countdown at index 1, then one text per sub-menu name of
        // item 1, for four children in all.
        assertTrue(content.getChildAt(1) instanceof CountdownChronometer);
        assertEquals("Daily reward", ((TextView) content.getChildAt(2)).getText().toString());
        assertEquals("Tournament", ((TextView) content.getChildAt(3)).getText().toString());
        assertEquals(4, content.getChildCount());
        assertTrue(overlay.isShowingDashboard());
        assertFalse(overlay.isShowing());

        dashboard.dismiss();
        idle(0);
        assertFalse(overlay.isShowingDashboard());
        assertTrue(overlay.isShowing());
    }

    @Test
    public void notificationsShakeTheButtonShowTheBadgeAndMessagesThenTheButtonFades() throws Exception {
        // Two notifications arrive with the start-up config, so the badge shows and the messages
        // play one after another.
        start("", "{\"message\":\"Welcome\"},{\"message\":\"Bonus\"}");
        TextView message = (TextView) gestureWindow().getChildAt(1);
        assertEquals(View.VISIBLE, find(R.id.img_float_ntf).getVisibility());
        // The messages show when the shake has ended.
        assertEquals("Welcome", message.getText().toString());

        idle(2000);
        // Each message stays up for 2 s before the next replaces it.
        assertEquals("Bonus", message.getText().toString());
        idle(1500);
        // The idle fade waits for the messages, then follows them.
        assertEquals(1f, find(R.id.animation_layout).getAlpha(), 0.01);
        idle(1500);
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(0.5f, find(R.id.animation_layout).getAlpha(), 0.01);

        ArrayList<NtfModel> pushed = new ArrayList<>(Arrays.asList(new Gson().fromJson("[{\"message\":\"Gift\"}]", NtfModel[].class)));
        // A pushed notification shows its message and brings the button back to full alpha within
        // a second.
        overlay.viberateGCM(pushed);
        idle(1000);
        assertEquals("Gift", message.getText().toString());
        assertEquals(1f, find(R.id.animation_layout).getAlpha(), 0.01);
    }

    @Test
    public void countdownRunsToTheEventEndDropsEndedTimersAndTakesTheNext() throws Exception {
        long now = now();
        // Timer 3 starts in 1 s and ends in 100 s, timer 1 ended a second ago, and timer 2 runs
        // and ends in 3 s.
        start(timer(3, now + 1000, now + 100000) + "," + timer(1, now - 5000, now - 1000) + "," + timer(2, now - 1000, now + 3000), "");
        CountdownChronometer countdown = (CountdownChronometer) find(R.id.countdown_timer);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertTrue(countdown.isRunning());
        // Timer 2 ends 3 s after now(), and time passes during start(), so 1 to 3 s remain.
        assertTrue(countdown.getText().toString().matches("00:00:0[123]"));
        // The ended timer 1 is dropped from the stored list, and the others keep their order.
        assertEquals(Arrays.asList(3, 2), timerIds());
        // Dragged to the bottom, the touch window stays over the button and its strip.
        drag(30, 900);
        // The offset pushes y far down, but it is clamped to 390 here, with the gesture window
        // following to the same y.
        assertEquals(390, find(R.id.layout_float).getY(), 0);
        assertEquals(390, ((WindowManager.LayoutParams) gestureWindow().getLayoutParams()).y);

        // The timer ends are wall-clock times, so the test sleeps in real time past timer 2's end
        // before letting the looper run its tick.
        Thread.sleep(3200);
        idle(1000);
        assertFalse(countdown.isRunning());
        assertEquals(View.GONE, countdown.getVisibility());
        assertFalse(FloatButtonTimerHelper.isRuningTimer());

        idle(1500);
        assertTrue(countdown.isRunning());
        // Timer 3 ends about 100 s after now(), so roughly 94 s remain by now, shown as 00:01:xx.
        assertTrue(countdown.getText().toString().startsWith("00:01:"));
    }

    private List<Integer> timerIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads the timers stored by FloatButtonTimerHelper for this activity, in stored order.
        for (TimerObject timer : FloatButtonTimerHelper.getFloatButtonTimerData(activity).getListTimerObject()) {
            ids.add(timer.getId());
        }
        return ids;
    }
}
