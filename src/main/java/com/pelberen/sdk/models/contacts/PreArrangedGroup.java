/*
 * A Group whose constructor sets the type to preArranged; subclass constructors can change it
 * afterwards.
 */
package com.pelberen.sdk.models.contacts;

public class PreArrangedGroup extends Group {
    public PreArrangedGroup() {
        this.setType(ContactType.preArranged);
    }
}
