/*
 * Turns an airplane mode broadcast into an AirplaneModeEvent on the shared event bus, taking the
 * new state from the intent when it carries one and otherwise from the system setting.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import deviceevents.AirplaneModeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.EventBusManager;

public class AirplaneModeReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger("AirplaneModeBroadcastReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isInAirplaneMode = false;
        // The broadcast's "state" extra is preferred because it describes the change itself; the
        // setting is read only when the extra is absent, and its default of 0 counts as not in
        // airplane mode.
        if (intent.hasExtra("state")) {
            isInAirplaneMode = intent.getBooleanExtra("state", false);
        } else if (android.provider.Settings.System.getInt(
                context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            isInAirplaneMode = true;
        }
        com.pelberen.sdk.common.logging.Logger.debug(log, "AirplaneModeBroadcastReceiver onReceive: isInAirplaneMode = " + isInAirplaneMode);
        // Posted as a plain event, not sticky, so only subscribers registered at this moment
        // receive it.
        EventBusManager.getDefault().post(new AirplaneModeEvent(isInAirplaneMode));
    }
}
