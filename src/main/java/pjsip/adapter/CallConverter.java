package pjsip.adapter;

import android.text.TextUtils;
import android.view.Surface;

import com.pelberen.sdk.common.logging.Logger;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.services.sip.pj.models.LogLevel;
import com.pelberen.sdk.services.sip.pj.models.SipCall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.slf4j.LoggerFactory;

/**
 * Turns pjsua2 values into the SDK's: a call into a Call model, a display rotation into degrees
 * and a capture orientation, the SDK log level into pjsip's.
 */
final class CallConverter {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger("CallConverter");
    private static final Pattern REMOTE_URI = Pattern.compile("^\\s*(?:\"?([^\"<]*?)\"?\\s*<)?sips?:([^@;>]+)@?");

    private CallConverter() {
    }

    /**
     * The call id is pjsua's number as a string. The remote id is the user part of the remote URI
     * and the display name its quoted name. Returns null when the call info can't be read.
     */
    static Call toCall(SipCall sipCall) {
        try {
            CallInfo ci = sipCall.getInfo();
            Call call = new Call();
            call.setCallId(Integer.toString(sipCall.getId()));
            call.setCallState(toCallState(ci.getState()));
            call.setOutGoing(ci.getRole() == 0);
            call.setConference(sipCall.isConference());
            call.setMediaType(sipCall.vidGetStreamIdx() > -1 ? MediaType.Video : MediaType.Audio);
            call.setRemoteContact(ci.getRemoteContact());
            call.setReason(ci.getLastReason());
            Matcher m = REMOTE_URI.matcher(ci.getRemoteUri() == null ? "" : ci.getRemoteUri());
            if (m.find()) {
                call.setRemoteID(m.group(2));
                call.setRemoteDisplayName(TextUtils.isEmpty(m.group(1)) ? m.group(2) : m.group(1).trim());
            }
            return call;
        } catch (Exception e) {
            Logger.errorWithThrowable(log, "toCall(): Error:", e);
            return null;
        }
    }

    static CallState toCallState(int invState) {
        switch (invState) {
            case pjsip_inv_state.PJSIP_INV_STATE_CALLING:
                return CallState.Inviting;
            case pjsip_inv_state.PJSIP_INV_STATE_INCOMING:
                return CallState.Incoming;
            case pjsip_inv_state.PJSIP_INV_STATE_EARLY:
                return CallState.Proceeding;
            case pjsip_inv_state.PJSIP_INV_STATE_CONNECTING:
                return CallState.Connecting;
            case pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED:
                return CallState.Connected;
            case pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED:
                return CallState.Disconnected;
            default:
                return CallState.None;
        }
    }

    /**
     * A Surface rotation constant in degrees: ROTATION_90 gives 90.
     */
    static int toDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * A Surface rotation constant as pjmedia's capture orientation: 0 natural (1), then 90, 180
     * and 270 degrees (2 to 4).
     */
    static int toCaptureOrient(int rotation) {
        return toDegrees(rotation) / 90 + 1;
    }

    /**
     * OFF has no pjsip level of its own and logs errors only.
     */
    static LogLevel toLogLevel(Logger.LogLevel level) {
        switch (level) {
            case VERBOSE:
                return LogLevel.Verbose;
            case DEBUG:
                return LogLevel.Debug;
            case INFO:
                return LogLevel.Info;
            case WARNING:
                return LogLevel.Warning;
            default:
                return LogLevel.Error;
        }
    }
}
