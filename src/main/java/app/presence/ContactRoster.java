/*
 * Holds users, groups and cameras lists as final references; the constructor stores the passed
 * lists directly, so both sides share the same instances.
 */
package app.presence;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class ContactRoster {
    public final List<User> users;
    public final List<Group> groups;
    public final List<Camera> cameras;

    public ContactRoster(List<User> users, List<Group> groups, List<Camera> cameras) {
        this.users = users;
        this.groups = groups;
        this.cameras = cameras;
    }
}
