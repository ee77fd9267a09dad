/*
 * Bundles users, groups and cameras with three separate lists of added users, groups and cameras.
 * The fields are final, but each list is stored by reference, so callers share and can change the
 * same instances.
 */
package app.presence;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.List;

public class ContactBatch {
    public final List<User> users;
    public final List<Group> groups;
    public final List<Camera> cameras;

    public final List<User> addedUsers;
    public final List<Group> addedGroups;
    @SuppressWarnings("TypeMayBeWeakened")
    public final List<Camera> addedCameras;

    /**
     * Starts the three added lists as new empty ArrayLists, for callers that only supply the full
     * lists.
     */
    public ContactBatch(List<User> users, List<Group> groups, List<Camera> cameras) {
        this.users = users;
        this.groups = groups;
        this.cameras = cameras;
        addedUsers = new ArrayList<>();
        addedGroups = new ArrayList<>();
        addedCameras = new ArrayList<>();
    }

    /**
     * Stores all six lists exactly as given, without copying or null checks.
     */
    public ContactBatch(List<User> users, List<Group> groups, List<Camera> cameras, List<User> addedUsers, List<Group> addedGroups, List<Camera> addedCameras) {
        this.users = users;
        this.groups = groups;
        this.cameras = cameras;
        this.addedUsers = addedUsers;
        this.addedGroups = addedGroups;
        this.addedCameras = addedCameras;
    }
}
