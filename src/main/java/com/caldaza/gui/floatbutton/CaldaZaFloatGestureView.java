/*
 * Puts a small overlay window holding a vertical column: a square touch view the size of the
 * button and, under it, a hidden message line. Touches on the square become clicks or drags. A
 * drag moves the window through moveTo, which keeps it inside the movable area and reports each
 * position, and moveToEdge snaps it to the nearer side and saves where it lands. showMsg plays
 * messages under the square on a timer, and setEndTimer stretches the square over the countdown
 * strip until an event ends.
 */
package com.caldaza.gui.floatbutton;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldaza.model.NtfModel;
import com.caldaza.utils.DeviceUtils;
import com.caldaza.utils.Preference;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The small touchable window over the float button. The overlay's own window lets every touch
 * through, so the button's drags and clicks come from here; the notification messages show under
 * it.
 */
@SuppressLint("ClickableViewAccessibility")
public class CaldaZaFloatGestureView {
    // The sizes of the button and of the countdown strip under it in float_overlay_view.
    private static final int SIZE_DP = 60;
    private static final int TIMER_STRIP_DP = 20;
    private static final int MOVE_TO_EDGE_TIME = 200;
    private static final int MSG_TIME = 2000;
    /**
     * Marks showMsg's runnables so that a new call removes only those, leaving endTimerRunnable in
     * place.
     */
    private static final Object MSG_TOKEN = new Object();

    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private LinearLayout rootView;
    private View touchView;
    private TextView msgView;
    private Handler handler = new Handler();
    private int size;
    private int stripHeight;
    private int touchSlop;
    /**
     * Zero until set; at zero moveTo skips clamping on that axis, and moveToEdge does nothing.
     */
    private int movableWidth;
    private int movableHeight;
    private boolean isLeft = true;
    private EventListener eventListener;
    private OnScrollFinishedListener onScrollFinishedListener;

    public interface EventListener {
        void onTouchDown(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onClick(MotionEvent event);

        void onMove(int x, int y);
    }

    public interface OnScrollFinishedListener {
        void onScrollFinished();
    }

    private Runnable endTimerRunnable = new Runnable() {
        @Override
        public void run() {
            setTouchHeight(size);
        }
    };

    // A touch that stays within the touch slop is a click; past it, the window follows the finger.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Raw screen coordinates are used because the view's own coordinates move with the window
        // during the drag; the window's position at the down is kept so the finger's offset can be
        // added to it.
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        // Once set it stays set for the rest of the gesture, so the drag goes on even within the
        // slop, and the up gives no click.
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        downX = params.x;
                        downY = params.y;
                        moved = false;
                        eventListener.onTouchDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - downRawX);
                        int dy = (int) (event.getRawY() - downRawY);
                        if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                            eventListener.onTouchMove(event);
                            // New position = down position + finger offset: down at x 0 and a
                            // finger 50 px to the right gives x 50, before clamping.
                            moveTo(downX + dx, downY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        eventListener.onTouchUp(event);
                        if (!moved) {
                            eventListener.onClick(event);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture reports its end with a null event and never a click,
                        // so onTouchUp must accept null.
                        eventListener.onTouchUp(null);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true for every action, even after an exception is printed, keeps the rest
            // of the gesture coming to this view.
            return true;
        }
    };

    public CaldaZaFloatGestureView(Activity activity) {
        this.activity = activity;
        float density = DeviceUtils.getDensity(activity);
        // Pixel sizes are truncated: 60 dp at density 2.75 is 165 px, and the 20 dp strip is 55
        // px.
        size = (int) (SIZE_DP * density);
        stripHeight = (int) (TIMER_STRIP_DP * density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        touchView = new View(activity);
        touchView.setOnTouchListener(touchListener);
        rootView.addView(touchView, new LinearLayout.LayoutParams(size, size));
        msgView = new TextView(activity);
        msgView.setBackgroundColor(Color.argb(204, 0, 0, 0));
        msgView.setTextColor(Color.WHITE);
        msgView.setVisibility(View.GONE);
        rootView.addView(msgView, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // WRAP_CONTENT sizes the window to the column; FLAG_NOT_FOCUSABLE leaves key input to the
        // window below, and FLAG_LAYOUT_NO_LIMITS lets the fade-outs place it partly off screen.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootView, params);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOnScrollFinishedListener(OnScrollFinishedListener onScrollFinishedListener) {
        this.onScrollFinishedListener = onScrollFinishedListener;
    }

    public int getX() {
        return params.x;
    }

    public int getY() {
        return params.y;
    }

    public int getSizeInPixels() {
        return size;
    }

    public void setMovableWidth(int movableWidth) {
        this.movableWidth = movableWidth;
    }

    public void setMovableHeight(int movableHeight) {
        this.movableHeight = movableHeight;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public void setIsLeft(boolean isLeft) {
        this.isLeft = isLeft;
    }

    /**
     * Moves the window, kept inside the movable area once that is known, and tells onMove. The
     * height kept is the touch view's, which covers the countdown strip while it shows.
     */
    public void moveTo(int x, int y) {
        // With a movable width of 1080 and size 165, x runs from 0 to 915: x 1000 becomes 915 and
        // x -20 becomes 0.
        if (movableWidth > 0) {
            x = Math.max(0, Math.min(movableWidth - size, x));
        }
        if (movableHeight > 0) {
            // The touch view's height is either the size or the size plus the strip: with 165 + 55
            // and a movable height of 1920, y goes up to 1700.
            y = Math.max(0, Math.min(movableHeight - touchView.getLayoutParams().height, y));
        }
        place(x, y);
        if (eventListener != null) {
            eventListener.onMove(x, y);
        }
    }

    /**
     * Places the window with no clamping and no onMove, as the fade-outs need; a failed update,
     * such as after dismiss has removed the view, is only printed.
     */
    private void place(int x, int y) {
        try {
            params.x = x;
            params.y = y;
            windowManager.updateViewLayout(rootView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the nearer side and keeps the position (shared_float_area_x and _y). Nothing moves
     * before the movable area is known.
     */
    public void moveToEdge(boolean isAnimation) {
        if (movableWidth <= 0) {
            return;
        }
        int startX = params.x;
        final int y = params.y;
        // Compares the button's centre with the middle, using integer division: with width 1080
        // and size 165, startX 400 goes left (482 ≤ 540) and startX 500 goes right (582 > 540), to
        // endX 915.
        isLeft = startX + size / 2 <= movableWidth / 2;
        int endX = isLeft ? 0 : movableWidth - size;
        // The end position is saved before any animation, so the stored value is where the snap
        // ends.
        Preference.save(activity, "shared_float_area_x", endX);
        Preference.save(activity, "shared_float_area_y", y);
        if (!isAnimation) {
            moveTo(endX, y);
            return;
        }
        // Each animated x goes through moveTo, so every frame is clamped and reported to onMove.
        ValueAnimator animator = ValueAnimator.ofInt(startX, endX).setDuration(MOVE_TO_EDGE_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), y);
            }
        });
        animator.start();
    }

    // The button slides half past the edge; the window follows it.
    public void fadeOutLeft() {
        // With size 165 this is x -82, leaving the button's right half on screen; isLeft, the
        // saved position and onMove are left alone.
        place(-size / 2, params.y);
    }

    public void fadeOutRight() {
        place(movableWidth - size / 2, params.y);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void dismiss() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the messages under the button one after another, then tells the scroll-finished
     * listener.
     */
    public void showMsg(final ArrayList<NtfModel> listNtf) {
        // Drops any sequence still pending from an earlier call, so only the newest list plays.
        handler.removeCallbacksAndMessages(MSG_TOKEN);
        long now = SystemClock.uptimeMillis();
        // Loops once more than there are messages: three messages show at 0, 2000 and 4000 ms, and
        // the line hides at 6000 ms, when the listener hears the end. An empty list hides and
        // reports at once.
        for (int i = 0; i <= listNtf.size(); i++) {
            final int index = i;
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (index < listNtf.size()) {
                        msgView.setText(listNtf.get(index).getMessage());
                        msgView.setVisibility(View.VISIBLE);
                    } else {
                        msgView.setVisibility(View.GONE);
                        if (onScrollFinishedListener != null) {
                            onScrollFinishedListener.onScrollFinished();
                        }
                    }
                }
            }, MSG_TOKEN, now + (long) i * MSG_TIME);
        }
    }

    /**
     * Until the event ends, the touchable area also covers the countdown strip under the button.
     */
    public void setEndTimer(long endTimer) {
        // Both sides are epoch milliseconds. An end 30 s away gives 30000, so the square takes the
        // strip too and shrinks back after 30000 ms; an end already past gives the plain size and
        // a shrink with no delay.
        long remaining = endTimer - Calendar.getInstance().getTimeInMillis();
        handler.removeCallbacks(endTimerRunnable);
        setTouchHeight(remaining > 0 ? size + stripHeight : size);
        handler.postDelayed(endTimerRunnable, Math.max(0, remaining));
    }

    private void setTouchHeight(int height) {
        touchView.getLayoutParams().height = height;
        // Setting the layout params' height alone does not lay the view out again, so
        // requestLayout follows; the WRAP_CONTENT window then takes the new height.
        touchView.requestLayout();
    }
}
