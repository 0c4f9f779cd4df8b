/*
 * Shows the time left until an epoch-millisecond base and re-checks it once a second on the main
 * looper. start begins the ticks, and each tick reposts itself while time remains. When the time
 * runs out during a run, it calls the listener once.
 */
package com.caldaza.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A TextView that counts down, as HH:MM:SS, to a wall-clock time.
 */
public class CountdownChronometer extends TextView {
    private static final int TICK_TIME = 1000;

    /**
     * Wall-clock epoch milliseconds, so changing the device clock changes the time shown.
     */
    private long base;
    private boolean running;
    private CountdownListener countdownListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public interface CountdownListener {
        void done();
    }

    public CountdownChronometer(Context context) {
        super(context);
    }

    public CountdownChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wall-clock time, in epoch milliseconds, that the countdown ends at.
     */
    public void setBase(long base) {
        this.base = base;
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        // Drops any pending tick, so calling start twice does not run two chains of ticks.
        handler.removeCallbacks(tickRunnable);
        update();
    }

    // Shows the seconds left, rounded up; at zero it stops and tells the listener once.
    private void update() {
        long remaining = base - Calendar.getInstance().getTimeInMillis();
        // Rounds up to whole seconds. With 1500 ms left, (1500 + 999) / 1000 gives 2. With -200
        // ms, 799 / 1000 gives 0. With -2000 ms, the result is -1, which max raises to 0.
        long seconds = Math.max(0, (remaining + 999) / 1000);
        // 3725 seconds show as 01:02:05: 3725 / 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5. Hours
        // are not capped at 99.
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        // Ticks continue while any time remains. Once time is up, running is cleared, so the
        // listener fires only once per start.
        if (remaining > 0) {
            handler.postDelayed(tickRunnable, TICK_TIME);
        } else if (running) {
            running = false;
            if (countdownListener != null) {
                countdownListener.done();
            }
        }
    }
}
