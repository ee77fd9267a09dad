/*
 * A pre-arranged group whose constructor runs after PreArrangedGroup's and changes the type to
 * task.
 */
package com.pelberen.sdk.models.contacts;

public class TaskGroup extends PreArrangedGroup {
    public TaskGroup() {
        this.setType(ContactType.task);
    }
}
