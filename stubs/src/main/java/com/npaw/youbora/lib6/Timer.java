package com.npaw.youbora.lib6;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the Youbora analytics library's timer, which no registry here serves: calls its
 * listener every interval on the Looper of the thread that made it, until stopped.
 */
public class Timer {

    public interface TimerEventListener {
        /**
         * @param lastTime the milliseconds since the previous event, or since start
         */
        void onTimerEvent(long lastTime);
    }

    private final TimerEventListener listener;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.myLooper());
    private boolean running;
    private long lastTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long elapsed = now - lastTime;
            lastTime = now;
            listener.onTimerEvent(elapsed);
            // The listener may have stopped the timer.
            if (running) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public Timer(TimerEventListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    public void start() {
        if (!running) {
            running = true;
            lastTime = SystemClock.uptimeMillis();
            handler.postDelayed(tick, intervalMs);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
