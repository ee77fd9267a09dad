package app.threading;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread that runs posted tasks in order, after their delay. The name labels
 * the caller's task; the thread is shared.
 */
public final class BackgroundHandler {

    private static Handler handler;

    private BackgroundHandler() {}

    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("BackgroundHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void postDelayed(String name, Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    public static void execute(String name, Runnable task, long delayMillis) {
        postDelayed(name, task, delayMillis);
    }
}
