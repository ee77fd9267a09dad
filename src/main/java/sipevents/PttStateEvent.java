/*
 * Carries one PTT state change toward a contact as public final fields that are read directly,
 * with no getters. The constructor takes them in declaration order, and the boolean emergency sits
 * between state and mediaType, so callers' argument order must match.
 */
package sipevents;

import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.MediaType;

/**
 * The PTT state towards a contact, with the reason when it failed.
 */
public class PttStateEvent {
    public final String contactId;
    public final PttState state;
    public final boolean emergency;
    public final MediaType mediaType;
    public final CallStateReason reason;

    public PttStateEvent(String contactId, PttState state, boolean emergency, MediaType mediaType, CallStateReason reason) {
        this.contactId = contactId;
        this.state = state;
        this.emergency = emergency;
        this.mediaType = mediaType;
        this.reason = reason;
    }
}
