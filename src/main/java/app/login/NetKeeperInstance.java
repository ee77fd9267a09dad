/*
 * Holds one process-wide NetKeeper built from the application context. It is created on the first
 * getInstance call, with the lock token cleared during construction and restored afterwards.
 */
package app.login;

import android.content.Context;

import app.lock.LockToken;

public final class NetKeeperInstance extends NetKeeper {

    private Context appContext;

    private static NetKeeperInstance instance;

    private NetKeeperInstance(Context context) {
        super();
        this.appContext = context;
    }

    /**
     * Empty; getInstance still calls it before restoring the token.
     */
    private void init() {
    }

    public static NetKeeperInstance getInstance(Context context) {
        if (instance == null) {
            // Clear the current token while the instance is built, then restore it.
            LockToken previous = LockToken.swap(null);
            instance = new NetKeeperInstance(context.getApplicationContext());
            instance.init();
            LockToken.swap(previous);
        }

        return instance;
    }
}
