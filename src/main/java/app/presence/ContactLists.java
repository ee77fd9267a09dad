/*
 * Holds a users, a groups and a cameras list in three final fields; the constructor keeps the
 * caller's list instances, so later changes to them show through here.
 */
package app.presence;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class ContactLists {

    public final List<User> users;
    public final List<Group> groups;
    public final List<Camera> cameras;

    public ContactLists(List<User> users, List<Group> groups, List<Camera> cameras) {
        this.users = users;
        this.groups = groups;
        this.cameras = cameras;
    }

}
