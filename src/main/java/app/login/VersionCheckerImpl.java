package app.login;

import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.BackgroundExecutor;
import android.content.Context;

import app.core.AppSettingsStore;
import app.network2.HttpSdkManager;

public final class VersionCheckerImpl extends VersionChecker {

    private static VersionCheckerImpl instance;
    private Context appContext;

    private VersionCheckerImpl(Context context) {
        this.appContext = context;
    }

    /**
     * These fields must be set before startTimer or checkVersion run, since both read them.
     */
    private void initialize() {
        settingsProvider = AppSettingsStore.getInstance(appContext);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        context = appContext;

        onInit();
    }

    public static VersionCheckerImpl getInstance(final Context context) {
        if (null == instance) {
            // Creation and initialize run between the two replaceNotifier calls, with the application
            // context kept.
            OnViewChangedNotifier lockToken = OnViewChangedNotifier.replaceNotifier(null);
            instance = new VersionCheckerImpl(context.getApplicationContext());
            instance.initialize();
            OnViewChangedNotifier.replaceNotifier(lockToken);
        }

        return instance;
    }

    @Override
    public void checkVersion() {
        // Hands the request to BackgroundExecutor.execute, so the timer thread only queues it. Any Throwable goes to
        // the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    VersionCheckerImpl.super.checkVersion();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
