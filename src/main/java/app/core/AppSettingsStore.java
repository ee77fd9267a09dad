/*
 * Lazily creates one settings store bound to the application context; all settings state and
 * change events come from the inherited SettingsStore.
 */
package app.core;

import android.content.Context;

import app.lock.LockToken;

public final class AppSettingsStore extends SettingsStore {

    private Context context;

    private static AppSettingsStore instance;

    private AppSettingsStore(Context context) {
        this.context = context;
    }

    public static AppSettingsStore getInstance(Context context) {
        if (instance == null) {
            // The token from swap(null) is restored once construction ends.
            LockToken t = LockToken.swap(null);

            instance = new AppSettingsStore(context.getApplicationContext());
            instance.init();

            LockToken.swap(t);
        }

        return instance;
    }


    private void init() {

    }

}
