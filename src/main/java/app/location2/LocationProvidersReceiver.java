package app.location2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.LocationHolder;
import app.util.EventBusManager;

/**
 * Registered by PelbeRenSdk for location providers turning on or off. The GPS status in the
 * presence changes with them, so the last location is posted again and PresenceService
 * republishes.
 */
public class LocationProvidersReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBusManager.getDefault().post(new LocationHolder(LocationServiceImpl.getInstance(context).getLastLocation()));
    }
}
