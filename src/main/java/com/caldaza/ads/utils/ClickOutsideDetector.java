/*
 * Fires a click callback when a touch ends without drifting more than 10 pixels from where it went
 * down; there is no time limit. The down position and the click flag are static, so every view
 * wired here shares one gesture state. Unlike ClickEventDetector, both up and cancel deliver the
 * click. There is no null check, so the view must not be null.
 */
package com.caldaza.ads.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class ClickOutsideDetector {
    private static final String TAG = "ClickEventDetector";
    private static boolean isOnClick = false;
    private static float mDownX;
    private static float mDownY;
    private static final float SCROLL_THRESHOLD = 10;

    public static void setOnTouchEvent(final ClickListener listener, final View... views) {
        for (int i = 0; i < views.length; i++) {
            setListener(views[i], listener);
        }
    }

    public static void setListener(final View view, final ClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Masking drops the pointer index bits, so the cases match whichever pointer
                    // caused the event.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mDownX = event.getX();
                            mDownY = event.getY();
                            isOnClick = true;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (isOnClick) {
                                LogUtils.log(view.getContext(), TAG, "onClick ");
                                if (listener != null)
                                    listener.onClick(view);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Movement on either axis alone cancels the click. For example, down
                            // at (100, 100) and a move to (105, 112) differ by 12 in y, which is
                            // over 10, so no click fires.
                            if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                                LogUtils.log(view.getContext(), TAG, "movement detected");
                                isOnClick = false;
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


        // Does nothing itself. Registering it makes the view long-clickable, so the down event is
        // consumed and the later events still arrive at the touch listener.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }


    public interface ClickListener {
        void onClick(View view);
    }
}
