/*
 * Lazily builds one checker bound to the application context and fills the inherited contacts,
 * accountService and deviceStore fields from their service singletons. It also sets the context
 * that every permission check reads.
 */
package app.core;

import android.content.Context;

import app.location2.LocationServiceImpl;
import app.sip.SipServiceImpl;
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;
import app.lock.LockToken;

public final class AppPermissionChecker extends PermissionChecker {

    private Context appContext;
    private static AppPermissionChecker instance;

    private AppPermissionChecker(Context context) {
        this.appContext = context;
    }

    public static AppPermissionChecker getInstance(Context context) {
        if (instance == null) {
            LockToken t = LockToken.swap(null);

            instance = new AppPermissionChecker(context.getApplicationContext());

            instance.initServices();
            LockToken.swap(t);
        }

        return instance;
    }

    private void initServices() {
        contacts = ContactsServiceImpl.getInstance(appContext);
        accountService = LocationServiceImpl.getInstance(appContext);
        deviceStore = SipServiceImpl.getInstance(appContext);
        // Every check in PermissionChecker passes this context to ContextCompat or reads it
        // directly, so it must be set before the instance is used.
        context = appContext;
    }

}
