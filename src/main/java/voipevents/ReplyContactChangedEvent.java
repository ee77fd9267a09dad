package voipevents;

import com.pelberen.sdk.models.contacts.Contact;

/**
 * The contact PTT replies to changed; null when there is none.
 */
public class ReplyContactChangedEvent {
    private final Contact contact;

    public ReplyContactChangedEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
