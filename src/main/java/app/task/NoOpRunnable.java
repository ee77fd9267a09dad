/*
 * Supplies one shared Runnable that does nothing, created on the first getInstance call.
 */
package app.task;

public class NoOpRunnable implements Runnable {

    private static NoOpRunnable instance;

    public static NoOpRunnable getInstance() {

        if (instance == null) {
            instance = new NoOpRunnable();
        }
        return instance;
    }

    @Override
    public void run() {

    }
}
