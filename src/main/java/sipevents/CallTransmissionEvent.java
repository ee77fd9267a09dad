/*
 * Immutable snapshot of one transmission change in a call, built in a single constructor call and
 * read through getters. It only carries values: nothing here checks that the contact, name, type
 * and media fields agree with incoming.
 */
package sipevents;

import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaType;

/**
 * A call's PTT transmission started or ended: who talks (incoming) or that this user does, and what is sent.
 */
public class CallTransmissionEvent {
    private final Call call;
    private final String activeContactId;
    private final String activeDisplayName;
    /**
     * Passed through as given, with no range check, so any int reaches subscribers.
     */
    private final int priority;
    private final boolean incoming;
    private final TransmissionType transmissionType;
    private final boolean firstActivity;
    private final boolean sessionMute;
    private final MediaType mediaType;

    /**
     * Arguments are positional and several share a type (the two strings; incoming, firstActivity
     * and sessionMute as booleans), so swapping them still compiles; keep each caller's order
     * matching this list.
     */
    public CallTransmissionEvent(Call call, String activeContactId, String activeDisplayName, int priority, boolean incoming, TransmissionType transmissionType, boolean firstActivity, boolean sessionMute, MediaType mediaType) {
        this.call = call;
        this.activeContactId = activeContactId;
        this.activeDisplayName = activeDisplayName;
        this.priority = priority;
        this.incoming = incoming;
        this.transmissionType = transmissionType;
        this.firstActivity = firstActivity;
        this.sessionMute = sessionMute;
        this.mediaType = mediaType;
    }

    public Call getCall() {
        return call;
    }

    public String getActiveContactId() {
        return activeContactId;
    }

    public String getActiveDisplayName() {
        return activeDisplayName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public TransmissionType getTransmissionType() {
        return transmissionType;
    }

    public boolean isFirstActivity() {
        return firstActivity;
    }

    public boolean isSessionMute() {
        return sessionMute;
    }

    public MediaType getMediaType() {
        return mediaType;
    }
}
