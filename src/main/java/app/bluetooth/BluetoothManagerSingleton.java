/*
 * Lazily creates one BluetoothManager bound to the application context and fills the inherited
 * context and settings fields before returning it; callers still need to call initialize and
 * start.
 */
package app.bluetooth;

import android.content.Context;

import app.core.AndroidSoundManager;
import app.lock.LockToken;

public final class BluetoothManagerSingleton extends BluetoothManager {

    private Context appContext;

    private BluetoothManagerSingleton(Context context) {
        this.appContext = context;
    }

    private static BluetoothManagerSingleton instance;

    private void init() {
        // Runs before the instance is handed out, because initialize and the receivers read
        // context and settings.
        settings = AndroidSoundManager.getInstance(appContext);
        this.context = appContext;
    }

    public static BluetoothManagerSingleton getInstance(Context context) {
        if (instance == null) {
            // swaps in an empty token while the instance is built, then puts the previous one back
            LockToken token = LockToken.swap(null);
            instance = new BluetoothManagerSingleton(context.getApplicationContext());
            instance.init();
            LockToken.swap(token);
        }
        return instance;
    }
}
