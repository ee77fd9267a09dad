/*
 * Publishes periodically by reposting one Runnable on the handler's thread. start posts it at
 * once, each run publishes and reposts itself periodMillis later, and stop clears the flag and
 * removes any pending post.
 */
package wifiscan;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import app.location2.WifiLocator;

/**
 * Runs the locator's publish on the given handler every periodInSeconds, from start until stop.
 */
public class ScanScheduler {
    private final WifiLocator locator;
    private final Handler handler;
    private final long periodMillis;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops a run that was already dequeued when stop was called, so it neither publishes
            // nor reposts.
            if (!running) {
                return;
            }
            locator.publish();
            handler.postDelayed(this, periodMillis);
        }
    };

    public ScanScheduler(WifiLocator locator, Handler handler, int periodInSeconds) {
        this.locator = locator;
        this.handler = handler;
        this.periodMillis = TimeUnit.SECONDS.toMillis(periodInSeconds);
    }

    public void start() {
        // Prevents a second chain of posts, which would publish twice per period.
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
