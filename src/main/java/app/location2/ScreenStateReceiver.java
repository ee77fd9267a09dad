package app.location2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.FlagHolder;
import app.util.EventBusManager;

/**
 * Registered by PelbeRenSdk for screen on and off; posts whether the screen is now on, which the
 * SDK hands to its listener's screenStateChangeEvent.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBusManager.getDefault().post(new FlagHolder(Intent.ACTION_SCREEN_ON.equals(intent.getAction())));
    }
}
