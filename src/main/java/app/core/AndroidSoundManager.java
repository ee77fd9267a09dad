/*
 * Provides the app's single SoundManager on Android. getInstance builds it from the application
 * context on the first call. It then fills the inherited AudioManager, Vibrator, settings,
 * Bluetooth and HTTP fields, and runs the base initialize(), which depends on them. Two base
 * behaviours are moved off the calling thread: the repeat vibration goes to the UI thread after a
 * delay, and the cellular-start reroute runs as a delayed background task.
 */
package app.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import app.bluetooth.BluetoothManagerSingleton;
import app.network2.HttpSdkManager;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AndroidSoundManager extends SoundManager {
    private static AndroidSoundManager instance;

    private AndroidSoundManager(final Context context) {
        this.appContext = context;
    }

    public static AndroidSoundManager getInstance(final Context context) {
        if (instance == null) {
            // replaceNotifier returns the notifier it displaces. It is held here and restored once
            // the instance is wired, so no notifier is active while the constructor and
            // initDependencies run.
            final OnViewChangedNotifier crs = OnViewChangedNotifier.replaceNotifier(null);
            instance = new AndroidSoundManager(context.getApplicationContext());
            instance.initDependencies();
            OnViewChangedNotifier.replaceNotifier(crs);
            return instance;
        } else
            return instance;
    }

    private void initDependencies() {
        this.audioManager = (AudioManager) appContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        this.settingsProvider = AppSettingsStore.getInstance(appContext);
        this.bluetoothManager = BluetoothManagerSingleton.getInstance(appContext);
        this.retrofitManager = HttpSdkManager.getInstance(appContext);
        // context must be set before initialize(), because its player setup opens raw resources
        // through it and reads volume through settingsProvider and audioManager.
        this.context = appContext;

        initialize();
    }

    /**
     * The repeat goes through UiThreadExecutor.runTask with 1700 instead of running inline.
     */
    @Override
    protected void vibrateAgain(final long duration) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AndroidSoundManager.super.vibrateAgain(duration);
            }
        }, 1700);
    }

    /**
     * The base behaviour runs inside the BackgroundExecutor task.
     */
    @Override
    public void onCellularStart() {
        // The task has an empty id, a 500 ms delay and no serial. Any Throwable is passed to the
        // default uncaught handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 500, "") {
            @Override
            public void execute() {
                try {
                    AndroidSoundManager.super.onCellularStart();
                } catch (final Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    private Context appContext;
}
