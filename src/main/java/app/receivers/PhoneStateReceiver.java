/*
 * Reports the phone's call state on the shared event bus whenever a phone state broadcast arrives.
 * The event's state comes from TelephonyManager rather than from the intent, whose "state" extra
 * is only logged. getCallState is static and caches the TelephonyManager, so other code can query
 * the current call state without a receiver instance.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import deviceevents.CallStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.EventBusManager;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final Logger log = LoggerFactory.getLogger(PhoneStateReceiver.class.getSimpleName());

    /**
     * Static cache shared by all instances and by callers of getCallState; filled on first use.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Returns CALL_STATE_IDLE when no telephony service is available, so callers always get a
     * valid call state constant.
     */
    public static int getCallState(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        if (telephonyManager == null)
            return TelephonyManager.CALL_STATE_IDLE;

        return telephonyManager.getCallState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null)
            return;

        try {

            String action = intent.getAction();
            // An intent without extras throws here; the catch below logs it and no event is
            // posted.
            String state = intent.getExtras().getString("state");

            int callState = getCallState(context);

            com.pelberen.sdk.common.logging.Logger.debug(log, "onReceive: action = " + action + " state = " + state + " callState = " + callState);
            // Posted as a plain, non-sticky event.
            EventBusManager.getDefault().post(new CallStateEvent(callState));


        } catch (Exception e) {
            com.pelberen.sdk.common.logging.Logger.error(log, e.toString());
        }
    }

}
