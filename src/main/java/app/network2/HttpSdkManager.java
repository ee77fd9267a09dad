/*
 * Lazily creates one RetrofitManager subclass instance from the application context. initialize
 * fills the inherited settingsProvider and pelbeRenSdk fields with app singletons, sets the
 * context and only then registers for events. As in AppServices, the LockToken is swapped to null
 * while the instance is built and restored afterward.
 */
package app.network2;

import android.content.Context;

import com.pelberen.sdk.http.RetrofitManager;

import app.core.AppSettingsStore;

import app.lock.LockToken;

import sdk.core.PelbeRenSdk;

public final class HttpSdkManager extends RetrofitManager {
    private Context context;
    private static HttpSdkManager instance;

    private HttpSdkManager(Context context) {
        this.context = context;
    }

    private void initialize() {
        settingsProvider = AppSettingsStore.getInstance(context);
        pelbeRenSdk = PelbeRenSdk.getInstance(context);
        setContext(context);
        registerForEvents();
    }

    public static HttpSdkManager getInstance(Context context) {
        // Only the first call uses its context argument; later calls return the stored instance.
        if (instance == null) {
            LockToken lockToken = LockToken.swap(null);
            instance = new HttpSdkManager(context.getApplicationContext());
            // The instance is assigned before initialize, so a nested getInstance returns it
            // instead of building another.
            instance.initialize();
            LockToken.swap(lockToken);
        }
        return instance;
    }
}
