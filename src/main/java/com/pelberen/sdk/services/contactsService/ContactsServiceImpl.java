package com.pelberen.sdk.services.contactsService;

import android.content.Context;

import com.pelberen.sdk.services.xmpp.XmppServiceImpl;

import app.call.AppServices;
import app.core.AppPermissionChecker;
import app.core.AppSettingsStore;
import app.lock.LockToken;
import app.login.UserSettingsSyncManagerImpl;
import app.network2.HttpSdkManager;

/**
 * Process-wide singleton that wires the contacts service to the concrete app services and opens
 * its database.
 */
public final class ContactsServiceImpl extends ContactsService {

    private static ContactsServiceImpl instance;
    private final Context appContext;

    private ContactsServiceImpl(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Every collaborator is set before onCreateService, which registers on the buses and opens the
     * database with the context.
     */
    private void initServices() {
        context = appContext;
        serviceHelper = AppSettingsStore.getInstance(appContext);
        sdkConfig = AppPermissionChecker.getInstance(appContext);
        xmppService = XmppServiceImpl.getInstance(appContext);
        retrofitManager = HttpSdkManager.getInstance(appContext);
        muteNotifier = AppServices.getInstance(appContext);
        stateNotifier = UserSettingsSyncManagerImpl.create(appContext, null);
        onCreateService();
    }

    public static ContactsServiceImpl getInstance(Context context) {
        if (instance == null) {
            // Cleared while the instance is built, then restored.
            LockToken token = LockToken.swap(null);
            // Assigned before initServices, so a collaborator that asks for the contacts service
            // while it is built gets this object.
            instance = new ContactsServiceImpl(context.getApplicationContext());
            instance.initServices();
            LockToken.swap(token);
        }
        return instance;
    }
}
