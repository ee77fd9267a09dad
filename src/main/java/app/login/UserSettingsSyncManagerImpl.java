/*
 * Concrete manager built through create. The constructor wires SDK and app singletons into the
 * base-class fields and then calls initSync, so an instance is ready to schedule syncs when it is
 * returned. The three public sync methods are re-dispatched onto BackgroundExecutor, so callers
 * return at once and the base method runs on a background thread; any throwable goes to the
 * default uncaught-exception handler.
 */
package app.login;

import android.content.Context;

import app.call.AppServices;
import app.core.AppSettingsStore;

import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;
import com.pelberen.sdk.services.timeFrameService.TimeFrameServiceImpl;
import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import org.androidannotations.api.BackgroundExecutor;

public final class UserSettingsSyncManagerImpl extends UserSettingsSyncManager {

    private Context beanContext;

    private Object extra;

    private UserSettingsSyncManagerImpl(Context context, Object extra) {
        this.beanContext = context;
        this.extra = extra;
        initDependencies();
    }

    /**
     * Every field, context included, is assigned before initSync, because the base class uses them
     * once events start arriving.
     */
    private void initDependencies() {
        contactsService = ContactsServiceImpl.getInstance(beanContext);
        xmppService = XmppServiceImpl.getInstance(beanContext);
        settingsProvider = AppSettingsStore.getInstance(beanContext);
        voipService = AppServices.getInstance(beanContext);
        timeFrameService = TimeFrameServiceImpl.getInstance(beanContext);
        context = beanContext;
        initSync();
    }

    /**
     * Each call builds a new instance with its own sync thread and event-bus registration.
     */
    public static UserSettingsSyncManagerImpl create(Context context, Object extra) {
        return new UserSettingsSyncManagerImpl(context, extra);
    }

    @Override
    public void syncMutes() {
        // Queued with zero delay; the base method reads service state off the caller's thread and
        // then schedules the debounced push.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserSettingsSyncManagerImpl.super.syncMutes();
                } catch (Throwable th) {
                    // Forwards failures to the process-wide handler, because the executor task
                    // itself returns nothing to the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void syncPinnedHome() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserSettingsSyncManagerImpl.super.syncPinnedHome();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void syncTimeFrames() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserSettingsSyncManagerImpl.super.syncTimeFrames();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }
}
