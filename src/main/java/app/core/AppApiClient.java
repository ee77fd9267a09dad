/*
 * Lazily builds a single client bound to the application context and fills the inherited retrofit
 * field from HttpSdkManager before the instance is handed out.
 */
package app.core;

import android.content.Context;

import app.network2.HttpSdkManager;
import app.lock.LockToken;

public final class AppApiClient extends NetworkHolder {

    private static AppApiClient instance;

    private Context context;

    private AppApiClient(Context context) {
        this.context = context;
    }

    public static AppApiClient getInstance(Context context) {
        if (instance == null) {
            // The token returned by swap(null) is put back once setup ends, so the caller's token
            // is restored.
            LockToken t = LockToken.swap(null);
            instance = new AppApiClient(context.getApplicationContext());
            instance.initRetrofit();

            LockToken.swap(t);
        }

        return instance;
    }


    private void initRetrofit() {
        retrofit = HttpSdkManager.getInstance(context);
    }
}
