/*
 * Keeps a full-screen overlay window that holds a draggable floating button, a dismiss bar that
 * slides up from the bottom, a notification badge and a countdown strip. The window is added as
 * not touchable, so gestures arrive from the CaldaZaFloatGestureView created in the constructor.
 * That view reports down, move, up, click and position events to mButtonEventListener, which moves
 * layoutFloat, shows or hides the bottom bar and, on a release in the dismiss area, opens a
 * confirm dialog. After a release the idle handler chains two fade stages: fadeOut after 3000 ms,
 * then fadeOut2 after a further 1000 ms. Timer data from FloatButtonTimerHelper drives the
 * countdown through startTimer and conditionShowTimer. The activity and badge fields are static,
 * so the static setNtf and hideNtf act on the badge bound by the most recent initView.
 */
package com.caldaza.gui.floatbutton;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldaza.CaldaZaHelper;
import com.caldaza.CaldaZaSDK;
import com.caldaza.R;
import com.caldaza.component.GameConfigManager;
import com.caldaza.gui.CountdownChronometer;
import com.caldaza.gui.dialog.CaldaZaDashboardDialog;
import com.caldaza.gui.dialog.CaldaZaFloatConfirmDialog;
import com.caldaza.model.Game;
import com.caldaza.model.MobMenuItem;
import com.caldaza.model.NtfModel;
import com.caldaza.model.TimerData;
import com.caldaza.model.TimerObject;
import com.caldaza.utils.DeviceUtils;
import com.caldaza.utils.FloatButtonTimerHelper;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;
import com.caldaza.utils.Res;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A full-screen, touch-through overlay window that holds the floating button, the bottom dismiss
 * bar and the countdown strip; dragging and clicking come from CaldaZaFloatGestureView.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class CaldaZaOverlayView {
    private static final String TAG = CaldaZaOverlayView.class.getSimpleName();

    // Delay in milliseconds from handlerFadeOut to the first fade stage. IDLE_TIME2 is the further
    // delay that fadeOut waits before it posts the second stage.
    private static final int IDLE_TIME = 3000;
    private static final int IDLE_TIME2 = 1000;
    // Durations in milliseconds for the animated slide and alpha change: the first for fadeIn, the
    // second for both fadeOut and fadeOut2.
    private static final int ANIMAION_TIME_FADE_IN = 200;
    private static final int ANIMAION_TIME_FADE_OUT = 300;

    // Set by the first global layout pass, so the saved button position is applied only once,
    // after the real bounds are known.
    private boolean isInit;

    // Static so that the static setNtf can reach it; each new instance overwrites it.
    private static Activity activity;
    private View rootView;
    private View layoutBottom;
    private View layoutFloat;
    private TextView txtDismiss;
    private ImageView floatButton;
    // Static so that setNtf and hideNtf can change the badge without an instance; it points at the
    // badge bound by the last initView.
    private static ImageView floatButtonNtf;
    // The view that the fade stages slide along X and fade. Its X is what pushes the button half
    // past the screen edge.
    private View animationLayout;


    // The countdown display, which startTimer drives. llLinetime is the strip around it, and
    // onMove keeps room for it when the countdown is visible.
    private CountdownChronometer countdownTimer;
    private View llLinetime;

    // Screen density; dp constants such as 30, 100, 120, 125 and 150 are multiplied by it to get
    // pixels.
    private float density;
    // The Y of the overlay window on screen, taken from the layout pass. A nonzero value means the
    // window starts below the top, so it is added into boundHeight and subtracted when the bottom
    // bar is placed.
    private int relativePositionOnScreen;

    private CaldaZaFloatGestureView floatArea;
    // Reset to true on touch down and touch up. Only the first move after that shows the bottom
    // bar, because onTouchMove then clears it.
    private boolean isOutsideBottomArea;
    private boolean isShowingMenu;

    // Both stay 0 until the first global layout pass, so any code that runs earlier clamps and
    // positions against zero bounds.
    private int boundWidth;
    private int boundHeight;
    // Static; true between touch down and touch up. viberate reads it so that it does not open
    // notification messages under a finger.
    private static boolean doTouchDown = false;
    // Every fade stage is posted here, so removeCallbacksAndMessages(null) cancels all pending
    // stages at once. It is bound to the thread that built this instance.
    private Handler idleHandler = new Handler();
    // Set by fadeOut. The next onMove snaps animationLayout back to X 0 and clears it, so the
    // button does not stay offset while it is dragged.
    private boolean fadeOuted;
    // Set by hide and cleared by show; fadeOut2 does nothing while it is true.
    private boolean isHideFloatButton = false;
    private boolean isShowingDashboard = false;
    // True from the start of a notification message scroll until the gesture view reports that the
    // scroll has finished. It blocks the first fade stage meanwhile.
    private boolean isScrolling = false;

    private int statusBarHeight;

    // First idle stage, posted by handlerFadeOut after IDLE_TIME and by the scroll-finished
    // listener after 300 ms. It is skipped while a message is scrolling; the scroll-finished
    // callback posts it again later.
    private Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                if (!isScrolling) {

                    // fadeOut posts mIdleRunnable2 itself, which chains the second stage 1000 ms
                    // later.
                    fadeOut(true);
                    showCountdownTimer(View.VISIBLE);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    // Second idle stage, posted only by fadeOut. It slides the button half off the nearer edge.
    private Runnable mIdleRunnable2 = new Runnable() {
        @Override
        public void run() {
            fadeOut2(true);
        }
    };

    // Gesture callbacks from floatArea. The x and y fields record the gesture view position at
    // touch down, so that a cancelled dismiss can put the button back there. The y initializer
    // sees boundHeight as 0, because field initializers run before the constructor body and before
    // any layout pass.
    private CaldaZaFloatGestureView.EventListener mButtonEventListener = new CaldaZaFloatGestureView.EventListener() {
        int x = 0;
        int y = boundHeight / 2;

        // Tells a drag from a tap. onClick opens the dashboard only if no move happened since the
        // last touch up cleared this flag.
        boolean onTouchMove = false;

        @Override
        public void onTouchDown(MotionEvent event) {
            isOutsideBottomArea = true;
            fadeIn(true);
            x = floatArea.getX();
            y = floatArea.getY();
            doTouchDown = true;

        }

        @Override
        public void onTouchMove(MotionEvent event) {
            try {

                onTouchMove = true;
                // True only for the first move after a touch down or up, so the slide-up animation
                // is not restarted on every move event.
                if (isOutsideBottomArea) {
                    showLayoutBottom();
                }

                isOutsideBottomArea = false;

                // Switches the dismiss target between its active and normal icon and text color
                // while the finger is inside or outside the dismiss area.
                if (isInDismissArea(event.getRawX(), event.getRawY())) {
                    txtDismiss.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.float_hide_active, 0, 0);
                    txtDismiss.setTextColor(Color.rgb(194, 39, 45));
                } else {
                    txtDismiss.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.float_hide_normal, 0, 0);
                    txtDismiss.setTextColor(Color.WHITE);
                }

                // Any drag drops the pending notification state, so the later touch up takes the
                // plain path.
                haveShowNotification = false;
                sizeListNtf = 1;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onTouchUp(MotionEvent event) {
            try {
                doTouchDown = false;

                onTouchMove = false;

                idleHandler.removeCallbacksAndMessages(null);
                if (haveShowNotification) {
                    Log.e(TAG, "HAVAHVAHVAHVAH");
                    handlerFadeOut();
                    haveShowNotification = false;
                    sizeListNtf = 1;
                } else {
                    Log.e(TAG, "HAVAHVAHVAHVAH 2");
                    handlerFadeOut();
                }
                hideLayoutBottom();


                isOutsideBottomArea = true;
                floatArea.moveToEdge(true);

                // A null event skips the dismiss check. On a release inside the dismiss area the
                // button is hidden, the confirm dialog gets the touch-down position for a possible
                // cancel, and the press time in milliseconds is saved.
                if (event != null && isInDismissArea(event.getRawX(), event.getRawY())) {
                    showConfirmDialog(x, y);
                    layoutFloat.setVisibility(View.GONE);
                    floatArea.hide();

                    Calendar calendar = Calendar.getInstance();
                    long dismissPressTime = calendar.getTimeInMillis();
                    Preference.save(activity, "shared_pref_float_button_dismiss_time", dismissPressTime);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onClick(MotionEvent event) {
            try {
                Log.e(TAG, "onClick : " + onTouchMove);

                if (!onTouchMove) {
                    Log.e(TAG, "onClick");
                    showDashboard();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                isShowingDashboard = false;
            }
        }

        @Override
        public void onMove(int x, int y) {
            try {
                int left = Math.max(0, Math.min(boundWidth - floatArea.getSizeInPixels(), x));
                int top = Math.max(0, Math.min(boundHeight - floatButton.getHeight(), y));
                int newTop = top;

                if (countdownTimer != null && countdownTimer.getVisibility() == View.VISIBLE) {
                    newTop = Math.max(0, Math.min(boundHeight - floatButton.getHeight() - llLinetime.getHeight(), top));
                } else {
                    newTop = Math.max(0, Math.min(boundHeight - floatButton.getHeight(), top));
                }
                layoutFloat.setX(left);
                layoutFloat.setY(newTop);

                // The first move after a fade-out pulls animationLayout back from its edge offset
                // to X 0.
                if (animationLayout != null) {

                    if (fadeOuted) {
                        animationLayout.setX(0);
                        fadeOuted = false;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    private static final int ANIMATION_TIME = 200;
    // Reads the category extra, matches "dashboard" without regard to case, then reads the data
    // extra. Any exception is caught and printed so that a malformed intent does not escape
    // onReceive.
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver::onReceive");
            try {
                String category = intent.getStringExtra("category");
                Log.e(TAG, "category:" + category);
                if (category != null && "dashboard".equalsIgnoreCase(category)) {
                    String packageName = intent.getStringExtra("data");
                    TextUtils.isEmpty(packageName);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    // The call order matters. enableTimer sets the helper's running flag before initView reads it,
    // floatArea must exist before attachView's layout listener and initView's setEventListener use
    // it, and density and status bar height must be known before initView places the bottom bar.
    // The overlay ends hidden, so show must be called to display the button.
    public CaldaZaOverlayView(Activity activity) {
        CaldaZaOverlayView.activity = activity;
        enableTimer();
        floatArea = new CaldaZaFloatGestureView(CaldaZaOverlayView.activity);
        density = DeviceUtils.getDensity(activity);
        statusBarHeight = DeviceUtils.getStatusBarHeightInPixels(CaldaZaOverlayView.activity);
        attachView();
        initView();
        hide();
    }

    // Sets the helper's running flag to true if some timer window contains now (start <= now <
    // end), for example [10, 20) with now 15. It sets false on each miss and on null data. With
    // non-null data and an empty list, the flag is left unchanged.
    public void enableTimer() {

        TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);

        if (timerData != null) {
            long now = Calendar.getInstance().getTimeInMillis();
            ArrayList<TimerObject> timers = timerData.getListTimerObject();
            for (int i = 0; i < timers.size(); i++) {
                TimerObject timerObj = timers.get(i);
                if (timerObj.getStartTime() <= now && timerObj.getEndTime() > now) {
                    FloatButtonTimerHelper.setisRuningTimer(true);
                    return;
                }
                FloatButtonTimerHelper.setisRuningTimer(false);
            }

        } else {
            FloatButtonTimerHelper.setisRuningTimer(false);
        }


    }

    // Adds rootView as a full-screen transparent overlay: TYPE_APPLICATION_OVERLAY from Android O,
    // TYPE_PHONE before that. Both types need the draw-over-other-apps permission. The flags
    // passed to the constructor are then replaced with a set that adds FLAG_NOT_TOUCHABLE and
    // FLAG_NOT_TOUCH_MODAL, so this window never takes touches and the app below stays usable.
    public void attachView() {
        try {
            rootView = LayoutInflater.from(activity).inflate(R.layout.float_overlay_view, null);
            WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                windowManager.addView(rootView, layoutParams);
            } else {
                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
                windowParams.gravity = Gravity.LEFT | Gravity.TOP;
                windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                windowManager.addView(rootView, windowParams);
            }
            // Runs once after the first layout pass and then removes itself. For example, a root
            // 1794 px high whose window starts at Y 63 gives boundHeight 1857, while a window at Y
            // 0 gives 1794. The gesture view then learns its movable area.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (rootView != null) {
                        int[] coords = new int[2];
                        rootView.getLocationOnScreen(coords);
                        relativePositionOnScreen = coords[1];
                        if (relativePositionOnScreen == 0) {
                            boundHeight = rootView.getHeight();
                        } else {
                            boundHeight = rootView.getHeight() + relativePositionOnScreen;
                        }
                        boundWidth = rootView.getWidth();
                        floatArea.setMovableWidth(boundWidth);
                        floatArea.setMovableHeight(boundHeight);

                        // On first layout the saved position is applied, or the left edge at half
                        // the height minus 50 px if none is saved. The button is marked as on the
                        // left side.
                        if (!isInit) {
                            isInit = true;
                            int x = Preference.getInt(activity, "shared_float_area_x", 0);
                            int y = Preference.getInt(activity, "shared_float_area_y", boundHeight / 2 - 50);
                            floatArea.moveTo(x, y);

                            floatArea.setIsLeft(true);
                        }
                        // The removal method was renamed in Jelly Bean, so the call is chosen by
                        // API level.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }

            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Binds the child views and wires the gesture listener. When this runs from the constructor,
    // the first layout pass has not happened yet, so boundHeight is 0: the default y here is -50
    // and the bottom bar Y depends only on the status bar height and density. The layout listener
    // later moves the button again, and showLayoutBottom animates the bar to the real bounds.
    public void initView() {
        try {
            Log.d(TAG, "initView");
            layoutBottom = rootView.findViewById(R.id.layout_bottom);
            layoutFloat = rootView.findViewById(R.id.layout_float);
            txtDismiss = rootView.findViewById(R.id.txt_dismiss);
            floatButton = rootView.findViewById(R.id.img_float);
            floatButtonNtf = rootView.findViewById(R.id.img_float_ntf);

            animationLayout = rootView.findViewById(R.id.animation_layout);
            llLinetime = rootView.findViewById(R.id.timer_layouts_bottom);

            int imgRes = Res.drawableResource(activity, R.drawable.float_button);
            floatButton.setImageResource(imgRes);

            // The listener must be set before the first gesture, otherwise drags and clicks would
            // not reach this class.
            floatArea.setEventListener(mButtonEventListener);

            int x = Preference.getInt(activity, "shared_float_area_x", 0);
            int y = Preference.getInt(activity, "shared_float_area_y", boundHeight / 2 - 50);
            floatArea.moveTo(x, y);
            txtDismiss.setText(Res.string(activity, R.string.dismiss));
            layoutBottom.setY(boundHeight + statusBarHeight - relativePositionOnScreen - 125 * density);
            countdownTimer = rootView.findViewById(R.id.countdown_timer);

            // Hides the countdown strip when enableTimer found no running timer window.
            if (!FloatButtonTimerHelper.isRuningTimer()) {
                llLinetime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // First idle stage. It slides animationLayout to the X from updateFloatButtonNotf, fades it to
    // half alpha, and dims the strip and badge. It then marks fadeOuted and posts the second stage
    // after IDLE_TIME2, whether or not it animated.
    public void fadeOut(boolean isAnimation) {
        Log.d(TAG, "fadeOut 1");
        Log.e(TAG, "------------------------------------------------------");
        try {
            int newX = updateFloatButtonNotf();
            if (isAnimation) {
                Log.d(TAG, "GO HERE 1 ");
                animationLayout.clearAnimation();
                // animate() returns the same ViewPropertyAnimator for a view, so the listener set
                // here also stays attached to later animations started by fadeIn and fadeOut2
                // until another listener replaces it.
                animationLayout.animate()
                        .setDuration(ANIMAION_TIME_FADE_OUT)
                        .setInterpolator(new OvershootInterpolator(1))
                        .x(newX)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.d(TAG, "AnimationLayout X: " + animationLayout.getX());
                                Log.d(TAG, String.format("float layout: %sx%s - animate: %sx%s", layoutFloat.getX(), layoutFloat.getY(), animationLayout.getX(), animationLayout.getY()));

                                layoutFloat.clearAnimation();
                                animationLayout.clearAnimation();
                                layoutFloat.refreshDrawableState();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        }).alpha(0.5f);
                llLinetime.setAlpha(0.5f);
                floatButtonNtf.setAlpha(0.5f);
            } else {
                Log.d(TAG, "GO HERE 2 ");
                animationLayout.setX(newX);
            }
            fadeOuted = true;
            idleHandler.postDelayed(mIdleRunnable2, IDLE_TIME2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // This puts the notification badge on the side of the button facing away from the nearer
    // screen edge; addRule with 0 clears a rule and RelativeLayout.TRUE sets it. The result is 0
    // unless laying out the badge throws, in which case boundWidth - btnSize / 2 is returned.
    private int updateFloatButtonNotf() {
        int newX = 0;
        try {
            int btnSize = floatArea.getSizeInPixels();
            newX = boundWidth - btnSize / 2;

            float currentPos = layoutFloat.getX();
            // Half-width test. With boundWidth 1080, a button at X 500 counts as left (500 <=
            // 540), so the badge is aligned to the parent's right side. At X 900 it is aligned to
            // the left side. Tablets get smaller margins than phones.
            if (currentPos <= boundWidth / 2) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatButtonNtf.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                if (DeviceUtils.isTablet(activity)) {
                    params.setMargins(0, 1, 8, 0);
                    floatButtonNtf.setLayoutParams(params);
                } else {
                    params.setMargins(0, 0, 20, 0);
                    floatButtonNtf.setLayoutParams(params);
                }
                newX = 0;

            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatButtonNtf.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                if (DeviceUtils.isTablet(activity)) {
                    params.setMargins(8, 1, 2, 0);
                    floatButtonNtf.setLayoutParams(params);
                } else {
                    params.setMargins(20, 0, 0, 0);
                    floatButtonNtf.setLayoutParams(params);
                }

                newX = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "newX : " + newX);
        return newX;
    }

    // Offset that pushes animationLayout half a button past the nearer edge, relative to its
    // parent: -size/2 on the left half and +size/2 on the right. For example, with size 150 and X
    // 900 in width 1080 it returns 75. The first value, boundWidth - size/2, survives only if the
    // side check throws.
    private int updateFloatButtonNotf2() {
        int newX = 0;
        try {
            int btnSize = floatArea.getSizeInPixels();
            newX = boundWidth - btnSize / 2;

            float currentPos = layoutFloat.getX();
            if (currentPos <= boundWidth / 2) {
                Log.d(TAG, "Goooo 1");
                newX = -btnSize / 2;
            } else {
                Log.d(TAG, "Goooo 2");
                newX = btnSize / 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d(TAG, "newX 2: " + newX);
        return newX;
    }

    // Cancels every pending idle stage first, so a fade cannot fire right after the button is
    // brought back. The non-animated branch restores alpha but leaves X as it is. When the user's
    // timer option is off, the strip's visibility is left unchanged.
    public void fadeIn(boolean isAnimation) {
        try {
            idleHandler.removeCallbacksAndMessages(null);
            int newX = updateFloatButtonNotf();
            if (isAnimation) {
                animationLayout.animate()
                        .setDuration(ANIMAION_TIME_FADE_IN)
                        .setInterpolator(new OvershootInterpolator(1))
                        .x(newX)
                        .alpha(1.0f);
                llLinetime.setAlpha(1.0f);
                floatButtonNtf.setAlpha(1.0f);
            } else {
                animationLayout.setAlpha(1.0f);
                llLinetime.setAlpha(1.0f);
                floatButtonNtf.setAlpha(1.0f);
            }

            Log.d(TAG, "fadeIn :" + GameConfigManager.getInstance().getUserInfo().isEnableTimer());
            // conditionShowTimer may itself prune an ended timer and restart the countdown. When
            // it returns true, startTimer is called again to refresh the chronometer before the
            // strip is shown.
            if (GameConfigManager.getInstance().getUserInfo().isEnableTimer()) {
                TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
                long now = Calendar.getInstance().getTimeInMillis();
                if (conditionShowTimer(timerData, now)) {

                    startTimer();
                    llLinetime.setVisibility(View.VISIBLE);
                } else {
                    llLinetime.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Second idle stage; it does nothing while the button is hidden. It slides animationLayout
    // half off the nearer edge and halves the alpha. Then, for a visible button with a current
    // timer, it asks the gesture view to fade toward the side it sits on.
    public void fadeOut2(boolean isAnimation) {
        Log.d(TAG, "fadeOut 2");

        try {
            if (!isHideFloatButton) {
                int newX = updateFloatButtonNotf2();
                if (isAnimation) {
                    animationLayout.animate()
                            .setDuration(ANIMAION_TIME_FADE_OUT)
                            .setInterpolator(new OvershootInterpolator(1))
                            .x(newX)
                            .alpha(0.5f);
                    llLinetime.setAlpha(0.5f);
                    floatButtonNtf.setAlpha(0.5f);
                } else {
                    animationLayout.setAlpha(0.5f);
                    llLinetime.setAlpha(0.5f);
                    floatButtonNtf.setAlpha(0.5f);
                }


                if (layoutFloat.getVisibility() != View.GONE) {

                    if (GameConfigManager.getInstance().getUserInfo().isEnableTimer()) {
                        TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
                        long now = Calendar.getInstance().getTimeInMillis();
                        if (conditionShowTimer(timerData, now)) {
                            if (floatArea.isLeft()) {
                                Log.d(TAG, "Go here left");
                                floatArea.fadeOutLeft();
                            } else {
                                Log.d(TAG, "Go here 2");
                                floatArea.fadeOutRight();
                            }
                        } else {
                            llLinetime.setVisibility(View.GONE);
                        }
                    }
                }
                // Whichever branch ran above, the strip ends hidden once the second stage runs.
                llLinetime.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Restarts the idle chain from the beginning. It recreates the handler if it is null, drops
    // pending stages and updates the badge side; the returned X is not needed here. It then posts
    // the first stage after IDLE_TIME.
    private void handlerFadeOut() {
        Log.d(TAG, "handlerFadeOut: ");
        if (idleHandler == null) {
            idleHandler = new Handler();
        }
        idleHandler.removeCallbacksAndMessages(null);
        updateFloatButtonNotf();
        idleHandler.postDelayed(mIdleRunnable, IDLE_TIME);
    }

    // The confirm dialog currently in use. hideConfirmDialog clears it only after it has been
    // dismissed.
    DialogFragment dialog = null;

    // Builds the dashboard arguments from the visible menu item with the lowest priority. For ids
    // 1, 4, 6 and 8 the submenu is serialized to JSON, and any other id leaves data empty. While
    // the dashboard is open, the sensor is unregistered and the button is hidden through
    // CaldaZaHelper; the badge is hidden first only when the game config shows the logo.
    public void showDashboard() {
        try {
            dialogDashboard = new CaldaZaDashboardDialog();
            FragmentManager manager = activity.getFragmentManager();
            Bundle bundle = new Bundle();

            String data = "";
            ArrayList<MobMenuItem> listMenu = GameConfigManager.getInstance().getMobMenu().getMenuItems();
            Gson gson = new Gson();

            MobMenuItem menuItem = getItemByPriority(listMenu);

            switch (menuItem.getId()) {
                case 1:
                    data = gson.toJson(menuItem.getSubMenu());
                    break;
                case 4:
                    data = gson.toJson(menuItem.getSubMenu());
                    break;
                case 6:
                    data = gson.toJson(menuItem.getSubMenu());
                    break;
                case 8:
                    data = gson.toJson(menuItem.getSubMenu());
                    break;
            }
            Log.d(TAG, "data : " + data);
            bundle.putString(CaldaZaDashboardDialog.KEY_DATA, data);
            bundle.putString(CaldaZaDashboardDialog.KEY_ICON, menuItem.getIconActive());
            bundle.putInt(CaldaZaDashboardDialog.KEY_ID, menuItem.getId());
            bundle.putBoolean(CaldaZaDashboardDialog.KEY_SHOW, menuItem.isShow());

            // endTime is the field last written by startTimer. Zero means no timer has been chosen
            // yet, so the timer key is left out.
            if (endTime != 0) {
                bundle.putLong(CaldaZaDashboardDialog.KEY_TIMER, endTime);
            }

            dialogDashboard.setArguments(bundle);

            // Commits an otherwise empty transaction with a back stack entry named stack before
            // show adds the dialog in its own transaction.
            manager.beginTransaction().addToBackStack("stack").commitAllowingStateLoss();
            dialogDashboard.show(manager, "Dashboard Fragment");
            isShowingDashboard = true;
            Log.d(TAG, "onclick floatbutton: isShowingDashboard=" + isShowingDashboard);
            // The dismiss callback is the normal way isShowingDashboard returns to false.
            // hideDashboard and the exception path in onClick also clear it.
            dialogDashboard.setEventListener(new CaldaZaDashboardDialog.EventListener() {
                @Override
                public void onDismissDashboard() {
                    isShowingDashboard = false;
                    Log.d(TAG, "onDismiss: isShowingDashboard=" + isShowingDashboard);
                }
            });

            CaldaZaSDK.getInstance().unRegisterSensor();

            Game game = GameConfigManager.getInstance().getGameConfig();
            boolean isShowLogo = game.getEx().isShowLogo();

            if (isShowLogo) {
                CaldaZaHelper.hideNotiFloatButton();
            }
            CaldaZaHelper.hideFloatButton();
        } catch (Exception exception) {
            Log.e(TAG, "onClick Error");
            exception.printStackTrace();
        }

    }

    // Only the latest dashboard dialog is kept, so hideDashboard dismisses that one.
    private CaldaZaDashboardDialog dialogDashboard;

    // The flag is cleared even when dismiss throws.
    public void hideDashboard() {
        try {
            if (dialogDashboard != null) {
                dialogDashboard.dismiss();
                isShowingDashboard = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isShowingDashboard = false;
        }
    }

    // Called with VISIBLE by the first idle stage. A stopped chronometer that is still visible is
    // hidden together with its strip. A running one is shown only while the helper's timer list is
    // non-empty. postInvalidateOnAnimation needs API 16, hence the NewApi suppression.
    @SuppressLint("NewApi")
    private void showCountdownTimer(int visible) {
        try {
            if (countdownTimer != null) {
                if (!countdownTimer.isRunning()) {

                    if (countdownTimer.getVisibility() == View.VISIBLE) {
                        countdownTimer.setVisibility(View.GONE);
                        llLinetime.setVisibility(View.GONE);
                    }
                } else {

                    TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
                    if (!timerData.getListTimerObject().isEmpty()) {
                        countdownTimer.setVisibility(visible);
                        llLinetime.setVisibility(visible);
                        if (rootView != null)
                            rootView.postInvalidateOnAnimation();
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Two passes. The first pass seeds min from the first visible item. The second replaces it
    // only on a strictly lower priority, so ties keep the earlier item. For example, visible
    // priorities A=3, B=1, C=1 give seed 3, then B, and C does not replace B. With no visible item
    // the result is a freshly constructed MobMenuItem; a null list throws inside the try, and null
    // is returned.
    private MobMenuItem getItemByPriority(ArrayList<MobMenuItem> listMenu) {
        MobMenuItem menuItem = null;
        try {

            MobMenuItem menu = new MobMenuItem();
            int min = 0;

            for (int i = 0; i < listMenu.size(); i++) {
                if (listMenu.get(i).isShow()) {
                    min = listMenu.get(i).getPriority();
                    menu = listMenu.get(i);
                    break;
                }
            }
            for (int i = 0; i < listMenu.size(); i++) {
                if (listMenu.get(i).isShow()) {
                    if (listMenu.get(i).getPriority() < min) {
                        min = listMenu.get(i).getPriority();
                        menu = listMenu.get(i);
                    }
                }
            }
            menuItem = menu;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuItem;
    }

    // Shows the badge only when no timer is running and NotificationUtils reports notifications.
    // It never hides the badge; hideNtf does that.
    public static void setNtf(boolean hasNtf) {
        try {
            if (FloatButtonTimerHelper.isRuningTimer() || !NotificationUtils.hasNtf(activity)) {
                return;
            }

            floatButtonNtf.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void hideNtf() {
        try {
            floatButtonNtf.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isInBottomArea(float centerX, float centerY) {
        boolean ret = false;
        try {
            int dY = (int) (boundHeight - 150 * density);
            if (centerY >= dY || isInDismissArea(centerX, centerY)) {
                ret = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }

    // The target is centered horizontally, 30 dp above the lower bound, with radius min(120 dp,
    // boundWidth/5 using integer division). A point counts if it is within that radius, or below
    // the target's Y and within the radius horizontally. Example with density 3, 1080x1920: center
    // (540, 1830), radius min(360, 216) = 216. The point (750, 1900) is 221.4 px away, but 1900 >=
    // 1830 and 750 <= 756, so it counts.
    private boolean isInDismissArea(float centerX, float centerY) {
        boolean ret;
        try {
            int dX = boundWidth / 2;
            int dY = (int) (boundHeight - 30 * density);
            double distance = Math.sqrt(Math.pow(centerX - dX, 2) + Math.pow(centerY - dY, 2));
            double dismissWidth = Math.min(120 * density, boundWidth / 5);
            ret = (distance <= dismissWidth) || (centerY >= dY && centerX >= dX - dismissWidth && centerX <= dX + dismissWidth);
        } catch (Exception exception) {
            exception.printStackTrace();
            ret = false;
        }
        return ret;
    }

    // Slides the bar up to 100 dp above the adjusted bottom when the window is offset, and 125 dp
    // above it otherwise. For example, with boundHeight 1857, status bar 63, offset 63 and density
    // 3, the target is 1857 + 63 - 63 - 300 = 1557.
    private void showLayoutBottom() {
        try {
            layoutBottom.setVisibility(View.VISIBLE);
            if (relativePositionOnScreen != 0) {
                layoutBottom.animate()
                        .setDuration(ANIMATION_TIME)
                        .y(boundHeight + statusBarHeight - relativePositionOnScreen - 100 * density);
            } else {
                layoutBottom.animate()
                        .setDuration(ANIMATION_TIME)
                        .y(boundHeight + statusBarHeight - relativePositionOnScreen - 125 * density);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Moves the bar to the adjusted bottom edge, just out of view. Its visibility is left as it
    // is, so the next showLayoutBottom only needs to animate it up.
    private void hideLayoutBottom() {
        try {
            layoutBottom.animate()
                    .setDuration(ANIMATION_TIME)
                    .y(boundHeight + statusBarHeight - relativePositionOnScreen);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Saves a flag while the dialog is pending. Confirm stores the permanent hide preference and
    // hides the button. Cancel moves the button back to the touch-down position (x, y) and shows
    // it through CaldaZaHelper. Both paths clear the pending flag and remove the dashboard
    // preference. The sensor is registered before the dialog appears, and any exception closes the
    // dialog again.
    public void showConfirmDialog(int x, int y) {

        try {
            Preference.save(activity, "shared_pref_show_confirm_dialog_hide_float", true);
            dialog = new CaldaZaFloatConfirmDialog(activity, new CaldaZaFloatConfirmDialog.EventListener() {
                @Override
                public void onConfirmClick(View dialog) {
                    // viberate reads this preference and then stops bringing the button back when
                    // notifications arrive.
                    Preference.save(CaldaZaOverlayView.activity, "shared_pref_hide_float_button", true);

                    layoutFloat.setVisibility(View.GONE);
                    floatArea.hide();

                    hideConfirmDialog();

                    Preference.save(activity, "shared_pref_show_confirm_dialog_hide_float", false);
                    Preference.remove(activity, "shared_pref_show_dashboard");
                }

                @Override
                public void onCancelClick(View dialog) {
                    hideConfirmDialog();

                    floatArea.moveTo(x, y);
                    CaldaZaHelper.showFloatButton();

                    Preference.save(activity, "shared_pref_show_confirm_dialog_hide_float", false);
                    Preference.remove(activity, "shared_pref_show_dashboard");
                }
            });

            CaldaZaSDK.getInstance().registerSensor();
            dialog.show(activity.getFragmentManager(), "tag_fragment_confirm");

        } catch (Exception ex) {
            hideConfirmDialog();
        }
    }

    // Only an added dialog is dismissed and forgotten. One that is not yet added stays referenced,
    // so a later call can still dismiss it.
    public void hideConfirmDialog() {
        try {
            if (dialog != null && dialog.isAdded()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Resets the hidden flag, shows the button, hides the bar, snaps the button to the edge,
    // closes any confirm dialog and restores full alpha without animation. Both notification
    // branches call handlerFadeOut, so the first fade stage is always posted 3000 ms later. The
    // notification branch also clears the pending flags. Badge visibility then follows
    // NotificationUtils.
    public void show(boolean runTimer) {
        try {
            isHideFloatButton = false;
            layoutFloat.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.GONE);
            floatArea.show();
            Preference.remove(activity, "shared_pref_show_dashboard");

            floatArea.moveToEdge(true);
            hideConfirmDialog();
            idleHandler.removeCallbacksAndMessages(null);
            fadeIn(false);
            if (NotificationUtils.getListNtfFromAfterAuth().size() > 0) {
                haveShowNotification = true;
                sizeListNtf = NotificationUtils.getListNtfFromAfterAuth().size();
            } else {
                haveShowNotification = false;
                sizeListNtf = 1;
            }

            if (haveNotiGCM) {
                haveShowNotification = true;
            }

            if (haveShowNotification) {
                Log.e(TAG, "HAVAHVAHVAHVAH 3");
                handlerFadeOut();
                haveShowNotification = false;
                haveNotiGCM = false;
                sizeListNtf = 1;
            } else {
                Log.e(TAG, "HAVAHVAHVAHVAH 4");
                handlerFadeOut();
            }

            CaldaZaSDK.getInstance().unRegisterSensor();
            if (NotificationUtils.hasNtf(activity)) {
                Log.d(TAG, "Vao day 5");
                floatButtonNtf.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "Vao day 4");
                floatButtonNtf.setVisibility(View.GONE);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Uses the same fallback spot as a missing saved position: the left edge, 50 px above half the
    // height.
    public void showFloatButtonToCenter() {

        try {
            floatArea.moveTo(0, boundHeight / 2 - 50);
            CaldaZaHelper.showFloatButton();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Cancels pending fades and hides the button and bar. The set flag turns fadeOut2 into a
    // no-op. The overlay window stays attached; only dismiss removes it.
    public void hide() {
        try {
            idleHandler.removeCallbacksAndMessages(null);

            layoutFloat.setVisibility(View.GONE);
            layoutBottom.setVisibility(View.GONE);
            floatArea.hide();
            isHideFloatButton = true;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Pending-notification state, set by viberateGCM and show and consumed by show and onTouchUp,
    // which reset it. haveNotiGCM makes show treat a pushed notification as pending even when the
    // after-auth list is empty.
    private boolean haveShowNotification = false;
    private boolean haveNotiGCM = false;
    private int sizeListNtf = 1;

    // Marks a pushed notification as pending before it delegates. Both methods synchronize on this
    // instance; Java monitors are reentrant, so the nested call from the same thread does not
    // block.
    public synchronized void viberateGCM(ArrayList<NtfModel> listNtf) {
        try {
            haveShowNotification = true;
            sizeListNtf = listNtf.size();
            haveNotiGCM = true;
            viberate(listNtf);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Unless the user has hidden the button permanently, show runs first, which also posts the
    // 3000 ms idle fade. One shake animation is loaded and started on the button, on the badge
    // when there are notifications, and on the strip when a timer is current; otherwise the strip
    // is hidden. The unread flag is cleared at the end.
    public synchronized void viberate(final ArrayList<NtfModel> listNtf) {
        try {
            if (!Preference.getBoolean(activity, "shared_pref_hide_float_button", false)) {
                Log.d(TAG, "GOOOOOOO HEREEEEE");
                llLinetime.setAlpha(1.0f);
                floatButtonNtf.setAlpha(1.0f);
                show(FloatButtonTimerHelper.isRuningTimer());
            }
            Animation animation = AnimationUtils.loadAnimation(activity,
                    R.anim.viberate);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    llLinetime.setAlpha(1.0f);
                    floatButtonNtf.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the shake ends with messages, they are shown unless a finger is down.
                    // isScrolling then blocks the idle stage until the scroll finishes, after
                    // which the first stage is posted again after 300 ms.
                    if (listNtf != null && listNtf.size() > 0) {

                        Log.d(TAG, "GOOOOOOO HEREEEEE  " + !doTouchDown);

                        if (!doTouchDown) {
                            floatArea.showMsg(listNtf);
                        }
                        isScrolling = true;
                        floatArea.setOnScrollFinishedListener(new CaldaZaFloatGestureView.OnScrollFinishedListener() {
                            @Override
                            public void onScrollFinished() {
                                isScrolling = false;
                                idleHandler.removeCallbacksAndMessages(null);
                                idleHandler.postDelayed(mIdleRunnable, 300);

                            }
                        });

                        haveShowNotification = true;
                        sizeListNtf = listNtf.size();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            floatButton.startAnimation(animation);
            if (NotificationUtils.hasNtf(activity)) {
                floatButtonNtf.startAnimation(animation);
            }

            if (GameConfigManager.getInstance().getUserInfo().isEnableTimer()) {
                TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);
                long now = Calendar.getInstance().getTimeInMillis();
                if (conditionShowTimer(timerData, now)) {
                    llLinetime.startAnimation(animation);
                } else {
                    llLinetime.setVisibility(View.GONE);
                }
            } else {
                llLinetime.setVisibility(View.GONE);
            }

            GameConfigManager.getInstance().setHasUnreadNotifications(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Answers from layoutFloat's visibility; it returns false if the views were never bound.
    public boolean isShowing() {
        boolean ret = false;
        try {
            ret = layoutFloat.getVisibility() == View.VISIBLE;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }

    // Visible rather than merely created: a dialog that is created but not yet shown or already
    // dismissed gives false.
    public boolean isShowingConfirmDialog() {
        boolean ret = false;
        try {
            ret = dialog != null && dialog.isVisible();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ret;
    }


    // Hides and removes the overlay window, dismisses the gesture view and drops rootView.
    // Afterwards the layout listener's null check and attachView depend on that null reference.
    public void dismiss() {
        try {
            rootView.setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(rootView);
            if (floatArea != null) {
                floatArea.dismiss();
            }
            rootView = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // Chooses the first timer whose start is before now, or the first entry if none is. For
    // example, with now 1000 and timers (7, 1500, 3000) and (8, 900, 2000), id 8 is chosen. An
    // ended choice is passed to removeData; if the list is then empty the method stops, otherwise
    // startTimer runs again and reloads the data. A window that contains now starts the countdown;
    // a future one only logs.
    public void startTimer() {
        Log.d(TAG, "startTimer");
        try {
            long now = Calendar.getInstance().getTimeInMillis();

            TimerData timerData = FloatButtonTimerHelper.getFloatButtonTimerData(activity);

            if (timerData != null) {
                listTimers = timerData.getListTimerObject();

                Log.i(TAG, "Now: ");
                if (listTimers.isEmpty()) {
                    Log.d(TAG, "Queue timer is empty!");

                    return;
                }

                if (countdownTimer != null) {
                    countdownTimer.setVisibility(countdownTimer.isRunning() ? View.VISIBLE : View.GONE);
                }

                // The first entry is the fallback. If it lies in the future, its end is after now,
                // so the ended branch is skipped and the method falls through to the not-started
                // log.
                startTime = listTimers.get(0).getStartTime();
                endTime = listTimers.get(0).getEndTime();
                timerId = listTimers.get(0).getId();
                Log.i(TAG, "start: " + startTime);

                for (int i = 0; i < listTimers.size(); i++) {
                    if (listTimers.get(i).getStartTime() < now) {
                        startTime = listTimers.get(i).getStartTime();
                        endTime = listTimers.get(i).getEndTime();
                        timerId = listTimers.get(i).getId();

                        break;
                    }
                }
                if (endTime < now) {
                    Log.d(TAG, "End time < Now, restart timer :endTime " + endTime + " , now:" + now);
                    try {
                        TimerObject object = new TimerObject(timerId, startTime, endTime);
                        timerData.removeData(activity, object, listTimers);
                        if (listTimers.isEmpty()) {
                            return;
                        }
                        startTimer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                Log.i(TAG, "Countdown time: " + startTime + " ," + endTime);
                if (startTime <= now && endTime > now) {
                    long countdownInterval = endTime - now;

                    FloatButtonTimerHelper.setisRuningTimer(true);
                    countdownTimer.setVisibility(View.VISIBLE);
                    floatArea.setEndTimer(endTime);

                    // The base is the wall-clock end of the window, now + (endTime - now); with
                    // the example above that is 1000 ms ahead.
                    countdownTimer.setBase(Calendar.getInstance().getTime().getTime() + countdownInterval);
                    Log.d(TAG, "can loi : " + (Calendar.getInstance().getTime().getTime() + countdownInterval));
                    countdownTimer.setCountdownListener(new CountdownChronometer.CountdownListener() {
                        @Override
                        public void done() {
                            Log.d(TAG, "Countdown done!");

                            try {
                                if (countdownTimer != null) {
                                    countdownTimer.setVisibility(View.GONE);
                                    FloatButtonTimerHelper.setcanRunTimer(false);
                                    FloatButtonTimerHelper.setisRuningTimer(false);
                                    countdownTimer.clearComposingText();
                                    countdownTimer.clearFocus();

                                }
                                if (NotificationUtils.hasNtf(activity)) {
                                    floatButtonNtf.setVisibility(View.VISIBLE);
                                }
                                // After a 1500 ms pause the countdown restarts selection, so the
                                // next timer in the list can take over. The Handler is bound to
                                // the thread that runs done.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTimer();
                                    }
                                }, 1500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    countdownTimer.start();
                    Log.d(TAG, "Start countdown");
                } else {
                    Log.d(TAG, "Events have not started yet!");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // The last timer chosen by startTimer; timerId is also written by conditionShowTimer.
    // showDashboard reads endTime, and 0 means none has been chosen yet.
    long startTime, endTime;
    int timerId;
    // startTimer's reference to the helper's timer list, replaced on each call that finds timer
    // data.
    ArrayList<TimerObject> listTimers = new ArrayList<>();

    // This uses the same selection rule as startTimer but keeps start and end in locals. It still
    // writes timerId and the countdown visibility. For an ended timer it removes that timer, calls
    // startTimer and returns false. It returns true only when the selected timer's window contains
    // now. Null timer data counts as an empty list.
    private boolean conditionShowTimer(TimerData timerData, long now) {
        try {
            ArrayList<TimerObject> listTimers = new ArrayList<>();
            if (timerData != null) {
                listTimers = timerData.getListTimerObject();
            }
            Log.i(TAG, "Now: ");
            if (listTimers.isEmpty()) {
                Log.d(TAG, "Queue timer is empty!");
                return false;
            }

            if (countdownTimer != null) {
                countdownTimer.setVisibility(countdownTimer.isRunning() ? View.VISIBLE : View.GONE);
            }

            long start = listTimers.get(0).getStartTime();
            long endTime = listTimers.get(0).getEndTime();
            timerId = listTimers.get(0).getId();
            Log.i(TAG, "start: " + start);

            for (int i = 0; i < listTimers.size(); i++) {
                // First match wins, in list order rather than by time. For example, with now 1000
                // and entries starting at 1500 and 900, the 900 entry is chosen.
                if (listTimers.get(i).getStartTime() < now) {
                    start = listTimers.get(i).getStartTime();
                    endTime = listTimers.get(i).getEndTime();
                    timerId = listTimers.get(i).getId();

                    break;
                }
            }
            if (endTime < now) {
                Log.d(TAG, "End time < Now, restart timer :endTime " + endTime + " , now:" + now);
                try {
                    TimerObject object = new TimerObject(timerId, start, endTime);
                    // timerData is non-null here, because null data leaves the list empty and
                    // returns false earlier.
                    timerData.removeData(activity, object, listTimers);
                    if (listTimers.isEmpty()) {
                        return false;
                    }
                    startTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            // For example, start 900, end 2000 and now 1000 give true. A first entry starting at
            // 1500, chosen because nothing starts earlier, gives false.
            if (start <= now && endTime > now) {
                return true;
            } else {
                return false;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    // True from showDashboard until the dismiss callback, hideDashboard or the exception path in
    // onClick clears it.
    public boolean isShowingDashboard() {
        return isShowingDashboard;
    }

}
