/*
 * Wraps one contact group in a public field that can be reassigned after construction.
 */
package app.presence;

import com.pelberen.sdk.models.contacts.Group;

public class GroupHolder {
    public Group group;

    public GroupHolder(Group group) {
        this.group = group;
    }
}
