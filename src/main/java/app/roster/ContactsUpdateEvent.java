package app.roster;

import com.pelberen.sdk.models.contacts.Contact;
import java.util.List;

/**
 * Contacts whose name or abilities changed.
 */
public class ContactsUpdateEvent {
    public final List<Contact> contacts;

    public ContactsUpdateEvent(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
