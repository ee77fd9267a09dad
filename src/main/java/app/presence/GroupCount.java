/*
 * Pairs a contact group with an integer count in final fields; neither value is checked.
 */
package app.presence;

import com.pelberen.sdk.models.contacts.Group;

public class GroupCount {

    public final Group group;
    public final int count;

    public GroupCount(Group group, int count) {
        this.group = group;
        this.count = count;
    }
}
