/*
 * Turns headset plug intents into HeadsetPlugEvents on the shared event bus; onReceive only
 * records the context, and subclasses decide when to call handlePlugState.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import deviceevents.HeadsetPlugEvent;

import app.util.EventBusManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    Context context;

    /**
     * State 0 posts an unplugged event and 1 a plugged one; any other value, or an intent without
     * "state", posts nothing.
     */
    void handlePlugState(Intent intent)
    {
        if(intent.hasExtra("state")) {
            if (intent.getIntExtra("state", 0) == 0) {

                EventBusManager.getDefault().post(new HeadsetPlugEvent(false));
            } else if (intent.getIntExtra("state", 0) == 1) {

                EventBusManager.getDefault().post(new HeadsetPlugEvent(true));
            }
        }
    }

    /**
     * Action string that subclasses compare incoming intents against before calling
     * handlePlugState.
     */
    public final String plugAction = "android.intent.action.HEADSET_PLUG";

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
    }

}
