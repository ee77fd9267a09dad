/*
 * Periodically asks the server for the app's minimum and latest version codes, and publishes
 * whether the installed build is up to date, can upgrade, or is below the minimum. The package
 * fields must be set before start, which schedules checkVersion on a Timer at the stored settings'
 * interval, only once until stop is called. Each check passes the package name to
 * RetrofitManager.getVersion. The callback compares the installed versionCode with the response,
 * stores the status and posts it as a sticky VersionStatusHolder. onInit is an empty hook that the
 * subclass calls after setting the fields.
 */
package app.login;

import android.content.Context;
import android.content.pm.PackageManager;

import app.core.SettingsStore;
import app.network2.ApiCallback;
import app.network2.ApiResponse;
import app.session.VersionStatusHolder;
import app.util.EventBusManager;

import com.pelberen.sdk.http.RetrofitManager;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.VersionModel;
import com.pelberen.sdk.models.VersionStatus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionChecker {
    private static final Logger LOG = LoggerFactory.getLogger("ApplicationVersionsService");
    private Timer syncTimer;
    /**
     * Makes repeated start calls schedule only one timer; stop clears it so a later start can
     * schedule again.
     */
    private boolean started = false;
    private final Object lock = new Object();

    SettingsStore settingsProvider;
    RetrofitManager retrofitManager;
    Context context;
    private VersionModel latestVersion;
    private VersionStatus status = VersionStatus.UP_TO_DATE;

    private void startTimer() {
        if (started)
            return;

        SettingsModel settingsModel = settingsProvider.getSettingsModel();

        // Without settings there is no interval, so nothing is scheduled and started stays false,
        // which lets a later start try again.
        if (settingsModel == null) {
            com.pelberen.sdk.common.logging.Logger.error(LOG, "start() - failed to start because settings is null");
            return;
        }

        // Any timer left from an earlier run is cancelled before it is replaced, so two timers
        // never run checks at once.
        if (syncTimer != null) {
            syncTimer.cancel();
        }
        syncTimer = new Timer(LOG + "-SyncTimer");

        // The setting is taken as minutes, so 60 gives 3,600,000 ms. The initial delay of 0 runs
        // the first check at once. A setting of 0 or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        final long intervalInMillis = TimeUnit.MINUTES.toMillis(settingsProvider.getSettingsModel().getApplicationVersionsSyncInterval());
        syncTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkVersion();

            }
        }, 0, intervalInMillis);

        com.pelberen.sdk.common.logging.Logger.debug(LOG, "start() - syncTimer was scheduled to " + settingsProvider.getSettingsModel().getApplicationVersionsSyncInterval() + " Hours");
        started = true;
    }

    protected void onInit() {

    }

    public void checkVersion() {
        // Calls to getVersion on this instance are serialized on lock; the callback runs whenever
        // RetrofitManager invokes it.
        synchronized (lock) {
            retrofitManager.getVersion(context.getApplicationInfo().packageName, new ApiCallback<VersionModel>() {
                @Override
                public void onSuccess(final ApiResponse<VersionModel> response) {
                    // A null response or body leaves latestVersion and status unchanged and posts
                    // nothing.
                    if (null != response && null != response.getBody()) {
                        latestVersion = response.getBody();
                        int versionCode;
                        try {
                            // If the package cannot be found, latestVersion has already been
                            // replaced, but status stays as it was and nothing is posted.
                            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            com.pelberen.sdk.common.logging.Logger.errorWithThrowable(LOG, "getApplicationNewVersionData() - error, aborting.", e);
                            return;
                        }

                        int minimumVersionCode = latestVersion.getMinimumCode();
                        int latestVersionCode = latestVersion.getLatestCode();
                        // status is reset first, and the minimum check takes precedence over the
                        // latest check. With minimum 10 and latest 15, installed 9 is OUT_DATED,
                        // 12 is UPGRADE_AVAILABLE, and 15 or more is UP_TO_DATE.
                        status = VersionStatus.UP_TO_DATE;

                        if (versionCode < minimumVersionCode)
                            status = VersionStatus.OUT_DATED;
                        else if (versionCode < latestVersionCode)
                            status = VersionStatus.UPGRADE_AVAILABLE;

                        publishStatus(status);
                    }

                }

                @Override
                public void onFailure(final Throwable throwable) {

                }
            });
        }
    }

    public void start() {
        startTimer();

    }

    public void publishStatus(final VersionStatus status) {
        // Sticky, so subscribers that register later still receive the last status.
        EventBusManager.getDefault().postSticky(new VersionStatusHolder(status));
    }

    public void stop() {
        // The cancelled Timer cannot be reused; startTimer creates a new one.
        started = false;

        if (syncTimer != null)
            syncTimer.cancel();
    }

}
