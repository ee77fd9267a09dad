/*
 * Starts or stops a NetKeeper from SIP registration state and account changes, using the
 * NetworkMonitor's current connection. The package fields are filled by a subclass before use.
 * setSettings stores the settings and registers this object on the event buses, which is what lets
 * the two handlers run. Both handlers start the keeper only on a mobile connection that is not 4G,
 * passing the settings' NetKeeper setting. Any registration state other than Registered stops it.
 */
package app.login;

import android.content.Context;

import app.events.AccountChangedEvent;
import sipevents.RegisterStateEvent;
import app.util.EventBusManager;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.sip.RegisterState;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class NetKeeperController {

    SettingsModel settings;

    NetKeeper netKeeper;

    NetworkMonitor networkMonitor;

    Context context;

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public void setSettings(SettingsModel settingsModel) {
        settings = settingsModel;
        EventBusManager.registerAll(this);
    }

    /**
     * Sticky, so the last posted RegisterStateEvent arrives as soon as this object registers.
     * BACKGROUND delivery keeps the work off the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RegisterStateEvent event) {
        if (netKeeper == null)
            return;

        if (event.state == RegisterState.Registered) {
            ConnectionData data = networkMonitor.getCurrentData();
            if (data != null && data.getConnectionType() == ConnectionType.Mobile) {
                // On 4G the keeper is neither started nor stopped, so it keeps whatever state it
                // had.
                if (data.getNetworkType() == NetworkType.MOBILE_NETWORK_TYPE_4G) {
                    return;
                }

                if (netKeeper != null) {
                    netKeeper.start(settings.getNetKeeperSetting());
                }
            }
        } else {
            netKeeper.stop();
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(AccountChangedEvent event) {
        // Replaces the settings given to setSettings, so later starts use the new account's
        // NetKeeper setting. Unlike the registration handler, this handler never stops the keeper.
        settings = event.getNewSettings();
        ConnectionData data = networkMonitor.getCurrentData();
        if (data != null && data.getConnectionType() == ConnectionType.Mobile) {
            if (data.getNetworkType() == NetworkType.MOBILE_NETWORK_TYPE_4G) {
                return;
            }

            if (netKeeper != null) {
                netKeeper.start(settings.getNetKeeperSetting());
            }
        }
    }
}
