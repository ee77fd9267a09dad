/*
 * Picks a call's active audio or video media. Both getters pass their type constant to find, which
 * scans the media list from the call's current info and returns the first entry whose type matches
 * and whose status is active.
 */
package pjsip.adapter;

import com.pelberen.sdk.services.sip.pj.models.SipCall;

import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;

/**
 * Finds a call's active audio or video media.
 */
final class CallMediaInfoHelper {

    /** pjmedia_type values. */
    private static final int AUDIO = 1;
    private static final int VIDEO = 2;
    /** pjsua_call_media_status: active. */
    private static final int ACTIVE = 1;

    private CallMediaInfoHelper() {
    }

    static CallMediaInfo getAudioInfo(SipCall call) throws Exception {
        return find(call, AUDIO);
    }

    static CallMediaInfo getVideoInfo(SipCall call) throws Exception {
        return find(call, VIDEO);
    }

    /**
     * Returns the first match in list order, or null when no entry matches or the list is empty;
     * anything getInfo throws reaches the caller.
     */
    private static CallMediaInfo find(SipCall call, int type) throws Exception {
        CallMediaInfoVector media = call.getInfo().getMedia();
        for (int i = 0; i < media.size(); i++) {
            CallMediaInfo info = media.get(i);
            if (info.getType() == type && info.getStatus() == ACTIVE) {
                return info;
            }
        }
        return null;
    }
}
