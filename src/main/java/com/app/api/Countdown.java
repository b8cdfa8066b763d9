/*
 * A single Runnable reposts itself one second apart on the given handler, lowering the shared
 * seconds field until it reaches zero and then reporting the end. start() clears any pending tick
 * first, so only one chain runs at a time.
 */
package com.app.api;

import android.os.Handler;

/**
 * Counts whole seconds down on a handler: the listener hears every remaining second, then the end.
 */
public class Countdown {

    public interface CountdownListener {
        void onTick(int seconds);

        void onFinish();
    }

    private final Handler handler;
    private CountdownListener listener;
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With seconds = 3 the listener hears 3, 2 and 1 at about 0, 1000 and 2000 ms, then
            // onFinish at about 3000 ms. A start with 0 or less finishes on the first run. A null
            // listener still lets the count run down silently.
            if (seconds > 0) {
                if (listener != null) listener.onTick(seconds);
                seconds--;
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    public Countdown(Handler handler) {
        this.handler = handler;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void start() {
        // Removing the pending tick first keeps a second start() from running two chains that
        // would each lower seconds.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }
}
