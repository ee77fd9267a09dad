/*
 * Provides one process-wide TimeFrameService built on the application context; its inherited
 * dependencies are filled from other components' shared instances before start() is called.
 */
package com.pelberen.sdk.services.timeFrameService;

import android.content.Context;

import app.core.AndroidSoundManager;
import app.lock.LockToken;
import app.login.UserSettingsSyncManagerImpl;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import sdk.core.PelbeRenSdk;

public final class TimeFrameServiceImpl extends TimeFrameService {
    private Context appContext;
    private static TimeFrameServiceImpl instance = null;
    private Object callbacks;

    private TimeFrameServiceImpl(Context applicationContext) {
        this.appContext = applicationContext;
    }

    /**
     * start() is called only after every inherited field has been set.
     */
    private void initDependencies() {
        this.xmppService = XmppServiceImpl.getInstance(appContext);
        this.soundManager = AndroidSoundManager.getInstance(appContext);
        this.pelbeRenSdk = PelbeRenSdk.getInstance(appContext);
        this.userSettingSyncManager = UserSettingsSyncManagerImpl.create(appContext, callbacks);
        this.context = appContext;
        start();
    }

    /**
     * The first call builds and starts the instance; later calls return that instance and ignore
     * their context argument.
     */
    public static TimeFrameServiceImpl getInstance(Context context) {
        if(instance == null) {
            // Clear the current token while the instance is built, then put the previous one back
            LockToken previous = LockToken.swap(null);
            instance = new TimeFrameServiceImpl(context.getApplicationContext());
            instance.initDependencies();
            LockToken.swap(previous);
        }
        return instance;
    }
}
