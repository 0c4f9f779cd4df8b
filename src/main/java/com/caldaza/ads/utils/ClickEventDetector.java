/*
 * Turns raw touch events into a click callback, but only for short taps. Each gesture is timed in
 * milliseconds from down to up, with the time spent moving added on. Each view gets its own touch
 * listener that holds that gesture's timers. The hold flag is static and shared by every view
 * wired here, and the long-click listener sets it so that a press which became a long click fires
 * no tap. Both listeners return false, so the view's own handling still runs.
 */
package com.caldaza.ads.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class ClickEventDetector {
    private static final String TAG = "ClickEventDetector";
    private static boolean isHold = false;

    /**
     * Milliseconds; a tap must finish strictly below this.
     */
    private static final int MAX_CLICK_DURATION = 150;

    public static void setOnTouchEvent(final ClickListener clickListener, final View... views) {
        try {
            for (int i = 0; i < views.length; i++) {
                setOnTouchEvent(views[i], clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setOnTouchEvent(View view, final ClickListener listener) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                // Epoch milliseconds kept per view. A zero timeStartMoving means no move has been
                // seen yet in this gesture.
                private long startClickTime, totalTimeMoving, timeStartMoving;

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                LogUtils.log(v.getContext(), TAG, "Touch view: down");
                                isHold = false;
                                // A gesture that ended in a cancel leaves its movement behind.
                                timeStartMoving = 0;
                                totalTimeMoving = 0;
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                LogUtils.log(v.getContext(), TAG, "Touch view: move");
                                if (timeStartMoving == 0)
                                    timeStartMoving = Calendar.getInstance().getTimeInMillis();

                                totalTimeMoving = Calendar.getInstance().getTimeInMillis() - timeStartMoving;
                                break;

                            case MotionEvent.ACTION_UP:
                                timeStartMoving = 0;
                                LogUtils.log(v.getContext(), TAG, String.format("Touch view: up. startClickTime: %s - totalTimeMoving: %s", startClickTime, totalTimeMoving));
                                LogUtils.log(v.getContext(), TAG, String.format("Touch view: up. total startClickTime: %s", startClickTime));
                                // Movement time is added on top of the elapsed time, so moving
                                // counts twice. For example, down at 1000, moves from 1040 to 1090
                                // and up at 1100 give 100 plus 50, which is 150, so no click
                                // fires.
                                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime + totalTimeMoving;
                                LogUtils.log(v.getContext(), TAG, String.format("Touch view: up. total clickDuration: %s", clickDuration));
                                if (clickDuration < MAX_CLICK_DURATION && !isHold) {
                                    // A null listener throws here, and the catch below swallows
                                    // it.
                                    listener.onClick(v);
                                }
                                totalTimeMoving = 0;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // Registering this makes the view long-clickable. The view's own onTouchEvent then
            // consumes the down event, so the move and up events still reach the touch listener
            // above even though it returns false.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The flag is static, so a long press on one view also blocks a tap on any
                    // other view until the next down event resets it.
                    isHold = true;
                    return false;
                }
            });
        }
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
