/*
 * Event carrying the whole roster as three lists of users, groups and cameras. The constructor
 * keeps the caller's lists without copying them, so the fields share them.
 */
package app.roster;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import java.util.ArrayList;

/**
 * The whole roster, loaded at login.
 */
public class ContactsLoadedEvent {
    public final ArrayList<User> users;
    public final ArrayList<Group> groups;
    public final ArrayList<Camera> cameras;

    public ContactsLoadedEvent(ArrayList<User> users, ArrayList<Group> groups, ArrayList<Camera> cameras) {
        this.users = users;
        this.groups = groups;
        this.cameras = cameras;
    }
}
