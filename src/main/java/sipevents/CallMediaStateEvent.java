/*
 * Immutable holder pairing a call with its new media state for subscribers. getCallId returns null
 * for a null call instead of throwing, while getCall hands back the call unchanged.
 */
package sipevents;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaState;

/**
 * A call's media changed (audio or video).
 */
public class CallMediaStateEvent {
    private final Call call;
    private final MediaState mediaState;

    public CallMediaStateEvent(Call call, MediaState mediaState) {
        this.call = call;
        this.mediaState = mediaState;
    }

    public Call getCall() {
        return call;
    }

    public String getCallId() {
        return call == null ? null : call.getCallId();
    }

    public MediaState getMediaState() {
        return mediaState;
    }
}
