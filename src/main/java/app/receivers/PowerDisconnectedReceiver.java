/*
 * Posts a PowerDisconnectedEvent on the shared event bus for every broadcast it receives; the
 * intent's contents are not read.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import deviceevents.PowerDisconnectedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.EventBusManager;

public class PowerDisconnectedReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger("PowerDisconnectedBroadcastReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {

        com.pelberen.sdk.common.logging.Logger.debug(log, "PowerDisconnectedBroadcastReceiver onReceive");
        // The event carries no data, so subscribers learn only that power was disconnected.
        EventBusManager.getDefault().post(new PowerDisconnectedEvent());

    }
}
