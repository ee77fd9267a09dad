/*
 * Tracks a state value per SIP call in a concurrent map keyed by the decimal string of the call
 * id. getState falls back to NONE for calls that have no entry, and setState overwrites the
 * previous entry. No entries are ever removed in this class. Every method catches and logs any
 * exception, so a failure leaves the map unchanged and getState then returns NONE.
 */
package com.pelberen.sdk.services.sip.pj.models;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

public class PjCallStateHelper {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger("PjCallStateHelper");

    /**
     * Keys are Integer.toString of the call id, so call id 3 is stored under "3".
     * ConcurrentHashMap rejects null values, so setState with a null state throws, and that
     * exception is caught and logged.
     */
    private ConcurrentHashMap<String, PJ_CALL_STATE> activePjCallStateMap =  new ConcurrentHashMap<>();

    public PjCallStateHelper() {

    }

    public enum PJ_CALL_STATE {
        DISCONNECTED,
        NONE,
        AUDIO_CALL_ACTIVE,
        VIDEO_CALL_ACTIVE,
        REQUESTING_UPGRADE_TO_VIDEO,
        REMOTE_REQUEST_UPGRADE_TO_VIDEO,
        INCOMING_UNKNOWN,
        INCOMING_AUDIO_CALL,
        INCOMING_VIDEO_CALL,
        OUTGOING_AUDIO_CALL,
        OUTGOING_VIDEO_CALL,
        LOCAL_ACCEPTED_AUDIO,
        LOCAL_ACCEPTED_VIDEO,
        REMOTE_ACCEPTED_AUDIO,
        REMOTE_ACCEPTED_VIDEO,
        LOCAL_REJECTED_VIDEO
    }

    public PJ_CALL_STATE getState(SipCall sipCall) {
        // NONE is returned both for an unknown call and when the lookup throws.
        PJ_CALL_STATE retState = PJ_CALL_STATE.NONE;
        try {
            PJ_CALL_STATE state = activePjCallStateMap.get(Integer.toString(sipCall.getId()));
            if (state != null)
                retState = state;
        } catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "Error when trying to getState: " + ex.getMessage());
        }

        return retState;
    }

    public void printState(SipCall sipCall) {
        try {
            PJ_CALL_STATE state = activePjCallStateMap.get(Integer.toString(sipCall.getId()));
            // A missing entry is logged as "printState: Not Available" rather than as NONE.
            if (state == null)
                com.pelberen.sdk.common.logging.Logger.debug(logger, "printState: Not Available");
            else
                com.pelberen.sdk.common.logging.Logger.debug(logger, state.name());
        } catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "Error when trying to printState: " + ex.getMessage());
        }
    }

    public void setState(SipCall sipCall, PJ_CALL_STATE state) {
        try {
            activePjCallStateMap.put(Integer.toString(sipCall.getId()), state);
        }  catch (Exception ex) {
            com.pelberen.sdk.common.logging.Logger.error(logger, "Error when trying to setState: " + ex.getMessage());
        }
    }
}
