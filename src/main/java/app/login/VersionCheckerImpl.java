package app.login;

import android.content.Context;

import app.core.AppSettingsStore;
import app.network2.HttpSdkManager;

public final class VersionCheckerImpl extends VersionChecker {

    private static VersionCheckerImpl instance;
    private Context context6;

    private VersionCheckerImpl(Context context) {
        this.context6 = context;
    }

    /**
     * These fields must be set before startTimer or checkVersion run, since both read them.
     */
    private void initialize() {
        settingsProvider = AppSettingsStore.getInstance(context6);
        retrofitManager = HttpSdkManager.getInstance(context6);
        context = context6;

        onInit();
    }

    public static VersionCheckerImpl getInstance(final Context context) {
        if (null == instance) {
            // Creation and initialize run between the two jr.a_2.a calls, with the application
            // context kept.
            jr.a_2 lockToken = jr.a_2.a(null);
            instance = new VersionCheckerImpl(context.getApplicationContext());
            instance.initialize();
            jr.a_2.a(lockToken);
        }

        return instance;
    }

    @Override
    public void checkVersion() {
        // Hands the request to ir.a_2.e, so the timer thread only queues it. Any Throwable goes to
        // the default uncaught-exception handler.
        ir.a_2.e(new ir.a_2.b_2("", 0L, "") {
            @Override
            public void g() {
                try {
                    VersionCheckerImpl.super.checkVersion();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
