package app.roster;

import java.util.ArrayList;

/**
 * Ids of contacts removed from the roster.
 */
public class ContactsRemoveEvent {
    public final ArrayList<String> ids;

    public ContactsRemoveEvent(ArrayList<String> ids) {
        this.ids = ids;
    }
}
