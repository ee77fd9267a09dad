/*
 * Watches network changes and publishes them as sticky ConnectivityEvents holding connection type,
 * network type, signal level, local IP and the Wi-Fi and mobile data switches. Changes arrive
 * through onReceive for connectivity broadcasts once register has been called, or through the
 * NetworkCallback built in the constructor, and both go to onConnectivityChanged. A connected
 * state is posted at once; a disconnected state is held in pendingEvent and posted by sendPending
 * only if no further change comes within delayMs, since every change cancels the queued post. The
 * handler and lock are shared by these paths, so they all run on the thread whose looper backs the
 * handler.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.NetworkType;

import app.connectivity.ConnectivityEvent;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.EventBusManager;
import app.util.NetworkUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(ConnectivityReceiver.class.getSimpleName());
    /**
     * Debounce window in milliseconds for reporting a disconnection.
     */
    private final long delayMs = 2000;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this receiver.
     */
    private Handler handler = new Handler();
    private Context context;
    private boolean wifiEnabled;
    private boolean mobileDataEnabled;
    /**
     * Holds the disconnection event waiting to be posted; cleared on every change so a stale one
     * is never sent.
     */
    private ConnectivityEvent pendingEvent;
    private Object lock = new Object();
    private TelephonyManager telephonyManager;
    /**
     * Static, so it applies to every instance; when false, a mobile connection is reported as not
     * connected.
     */
    private static boolean mobileConnectionAllowed = true;
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The Wi-Fi and mobile data flags are read once here and refreshed on each change in
     * onConnectivityChanged.
     */
    public ConnectivityReceiver(Context context) {
        this.context = context;
        wifiEnabled = isWifiEnabled(context);
        mobileDataEnabled = isMobileDataEnabled(context);
        networkCallback = new ConnectivityManager.NetworkCallback(){

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                onConnectivityChanged();

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                onConnectivityChanged();
            }
        };
    }

    /**
     * A null NetworkInfo means no active network and maps to None; any type other than mobile,
     * Wi-Fi or Ethernet maps to Unknown.
     */
    private ConnectionType toConnectionType(NetworkInfo networkInfo) {
        ConnectionType connectionType =  ConnectionType.Unknown;
        if (networkInfo == null) {
            connectionType = ConnectionType.None;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionType = ConnectionType.Mobile;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = ConnectionType.Wifi;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            connectionType = ConnectionType.Ethernet;
        }
        return connectionType;
    }

    /**
     * Only mobile connections get a detailed type from NetworkUtils; Wi-Fi maps to
     * NETWORK_TYPE_WIFI and Ethernet, None and Unknown all map to NETWORK_TYPE_NONE.
     */
    private NetworkType toNetworkType(ConnectionType connectionType, NetworkInfo networkInfo) {

        return connectionType == ConnectionType.Mobile ? NetworkUtils.toNetworkType(networkInfo) :  connectionType == ConnectionType.Wifi ? NetworkType.NETWORK_TYPE_WIFI : NetworkType.NETWORK_TYPE_NONE;
    }

    /**
     * Must be called before connectivity broadcasts reach onReceive; the filter also admits Wi-Fi
     * state changes, which onReceive does not act on.
     */
    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    private void onConnectivityChanged()
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        ConnectionType connectionType = toConnectionType(networkInfo);
        NetworkType networkType = toNetworkType(connectionType, networkInfo);
        wifiEnabled = isWifiEnabled(context);
        mobileDataEnabled = isMobileDataEnabled(context);
        int signalLevel = 0;
        // Signal strength is only read on Android P and later; on older versions the level stays
        // 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            }

                        if (telephonyManager.getSignalStrength() != null) {
                            signalLevel = telephonyManager.getSignalStrength().getLevel();
                        } else {
                            signalLevel = 0;
                        }


        }
        // Only mobile (when allowed), Wi-Fi and Ethernet consult networkInfo, and those types are
        // never set from a null NetworkInfo, so None and Unknown yield false without dereferencing
        // it.
        boolean isConnected = (connectionType == ConnectionType.Mobile && mobileConnectionAllowed || connectionType == ConnectionType.Wifi || connectionType == ConnectionType.Ethernet) ? networkInfo.isConnected() : false;


        if (handler == null)
            handler = new Handler();

        if (lock == null)
            lock = new Object();

        // Cancelling every queued callback and clearing pendingEvent restarts the debounce: a drop
        // at 0 ms followed by a reconnect at 1500 ms cancels the drop's post due at 2000 ms, so
        // only the connected event goes out.
        handler.removeCallbacksAndMessages(null);
        synchronized (lock) {
            pendingEvent = null;
        }

        String strConnectivity = "isConnected:" + isConnected + "\n"
                + "connectionType:" + connectionType.name() + "\n"
                + "networkType:" + networkType.name() + "\n"
                + "LocalIpAddress:" + NetworkUtils.getLocalIpAddress() + "\n";

        com.pelberen.sdk.common.logging.Logger.info(log,"connectivityChange:\n" + strConnectivity);
        // Sticky posting lets subscribers that register later still get the latest state.
        if (isConnected) {
            EventBusManager.getDefault().postSticky(new ConnectivityEvent(new ConnectionData(isConnected,
                    NetworkUtils.getLocalIpAddress(), connectionType, networkType, signalLevel, wifiEnabled, mobileDataEnabled)));
        } else {
            // A disconnection is only reported if no new change arrives within delayMs
            pendingEvent = new ConnectivityEvent(new ConnectionData(isConnected,
                    NetworkUtils.getLocalIpAddress(), connectionType, networkType, signalLevel, wifiEnabled, mobileDataEnabled));
            // If nothing else changes, the held disconnection is posted delayMs later.
            handler.postDelayed(() -> sendPending(), delayMs);
        }

    }
    /**
     * Calls the getMobileDataEnabled method declared on the ConnectivityManager's runtime class
     * through reflection; if it cannot be found or invoked, the result is false.
     */
    private boolean isMobileDataEnabled(Context context){
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    /**
     * The context passed in replaces the one from the constructor for all later lookups.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();

        // Only connectivity broadcasts trigger a check; other actions that pass the filter return
        // without effect.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        onConnectivityChanged();
                       }

    }

    /**
     * Runs on the handler after the delay; the null check skips the post if a later change cleared
     * the event in the meantime.
     */
    private void sendPending() {
        synchronized (lock) {
            if (pendingEvent != null)
                EventBusManager.getDefault().postSticky(pendingEvent);
        }
    }

    private boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);

        return wifiManager.isWifiEnabled();
    }

}
