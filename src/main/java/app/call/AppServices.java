/*
 * Lazily builds one application-wide instance that fills the inherited VoipService fields with two
 * platform system services and with app-level singletons, each obtained from the application
 * context, and then calls initCallHandlers. getInstance swaps the LockToken to null while it
 * builds the instance and restores the previous token afterward. endDuplicateCall does not run the
 * parent logic in the caller's flow; it posts it to BackgroundHandler instead.
 */
package app.call;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import app.login.NetworkMonitorImpl;

import app.calllog.AppCallLogService;

import app.core.AndroidSoundManager;
import app.core.AppCameraController;
import app.core.AppSettingsStore;

import app.sip.SipServiceImpl;

import com.pelberen.sdk.services.contactsService.ContactsServiceImpl;

import app.threading.BackgroundHandler;

import app.lock.LockToken;

import sdk.core.PelbeRenSdk;

public final class AppServices extends VoipService {
    private static AppServices instance;
    private Context appContext;

    private AppServices(Context context) {
        this.appContext = context;
    }

    public static AppServices getInstance(Context context) {
        // Only the first call builds the instance; later calls ignore their context argument and
        // return the stored instance.
        if (instance == null) {
            LockToken lockToken = LockToken.swap(null);
            // Uses the application context, so the long-lived instance does not keep an Activity
            // or other short-lived context reachable.
            instance = new AppServices(context.getApplicationContext());
            // The instance is assigned before initServices runs, so a getInstance call made during
            // initialization gets this same object instead of building a second one.
            instance.initServices();
            LockToken.swap(lockToken);
        }
        return instance;
    }

    private void initServices() {
        // "window" and "phone" are the platform service names for the window manager and the
        // telephony manager.
        windowManager = (WindowManager) appContext.getSystemService("window");
        telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
        connectionManager = NetworkMonitorImpl.getInstance(appContext);
        sipRegistry = SipServiceImpl.getInstance(appContext);
        contactsManager = ContactsServiceImpl.getInstance(appContext);
        pttSoundPlayer = AndroidSoundManager.getInstance(appContext);
        videoRenderer = AppCameraController.getInstance(appContext);
        activeTransmissionManager = AppCallLogService.getInstance(appContext);
        userProfile = AppSettingsStore.getInstance(appContext);
        sessionData = PelbeRenSdk.getInstance(appContext);
        context = appContext;
        // Call handlers are set up only after every field above has been assigned.
        initCallHandlers();
    }

    @Override
    public void endDuplicateCall(CallHandler callHandler) {
        // A zero delay still defers the work: the parent's endDuplicateCall runs later as a posted
        // task, not inside this call.
        BackgroundHandler.postDelayed("", new Runnable() {
            @Override
            public void run() {
                AppServices.super.endDuplicateCall(callHandler);
            }
        }, 0L);
    }
}
