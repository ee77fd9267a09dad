/*
 * Lazily built singleton that fills SipService's dependency fields from app-wide instances, each
 * obtained with the application context, and then starts it.
 */
package app.sip;

import android.content.Context;
import android.net.ConnectivityManager;

import app.core.AppCameraController;
import app.core.AppSettingsStore;
import app.login.NetKeeperControllerImpl;
import app.login.NetworkMonitorImpl;

import app.lock.LockToken;

public final class SipServiceImpl extends SipService {

    private Context appContext;
    private static SipServiceImpl instance;

    /**
     * Holds the application context that getInstance passes in.
     */
    private SipServiceImpl( Context ctx ) {
        appContext = ctx;
    }

    private void initDependencies() {
        connectivityManager = ( ConnectivityManager )appContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        netKeeperController = NetKeeperControllerImpl.getInstance( appContext );
        networkMonitor = NetworkMonitorImpl.getInstance( appContext );
        cameraController = AppCameraController.getInstance( appContext );
        settingsStore = AppSettingsStore.getInstance( appContext );
        context = appContext;
        // Runs last because start and the queued initialize read the fields set above.
        start();
    }


    /**
     * The first call builds and starts the instance between two LockToken.swap calls: the first
     * with null, the second with the value the first one returned. Later calls return that same
     * instance and ignore ctx.
     */
    public static SipServiceImpl getInstance( Context ctx ) {
        if( SipServiceImpl.instance == null ) {
            LockToken token = LockToken.swap( null );
            SipServiceImpl.instance = new SipServiceImpl( ctx.getApplicationContext() );
            SipServiceImpl.instance.initDependencies();
            LockToken.swap( token );
        }

        return SipServiceImpl.instance;
    }
}
