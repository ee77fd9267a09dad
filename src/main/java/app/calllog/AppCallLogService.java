/*
 * Lazily creates the one app-wide CallLogService, bound to the application context. getInstance
 * builds it with the current LockToken swapped out, and wire injects the contact and chat services
 * and the context before initStorage registers for events and opens the database.
 */
package app.calllog;

import android.content.Context;

import app.lock.LockToken;

import com.pelberen.sdk.services.chatService.ChatServiceImpl;
import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;

public final class AppCallLogService extends CallLogService {
    private static AppCallLogService instance;
    private Context appContext;

    private void wire() {
        contactService = ContactsServiceImpl.getInstance(appContext);
        chatService = ChatServiceImpl.getInstance(appContext);
        // Set before initStorage, which passes this context to the database helper.
        this.context = appContext;
        initStorage();
    }

    private AppCallLogService(Context context) {
        appContext = context;
    }

    public static AppCallLogService getInstance(Context context) {
        if (instance == null) {
            // clear the current token while the instance is built, then put the previous one back
            LockToken token = LockToken.swap(null);
            instance = new AppCallLogService(context.getApplicationContext());
            instance.wire();
            LockToken.swap(token);
        }
        return instance;
    }

}
