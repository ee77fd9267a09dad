package sipevents;

import com.pelberen.sdk.models.ActiveSpeakerNotification;

/**
 * An active-speaker notification received in a call's SIP INFO.
 */
public class ActiveSpeakerEvent {
    public final String callId;
    public final ActiveSpeakerNotification notification;

    public ActiveSpeakerEvent(String callId, ActiveSpeakerNotification notification) {
        this.callId = callId;
        this.notification = notification;
    }
}
