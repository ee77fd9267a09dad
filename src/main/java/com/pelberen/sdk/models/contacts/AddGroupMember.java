/*
 * Carries one member to add to a group. The constructor fixes all three fields and boxes manager,
 * so manager is never null.
 */
package com.pelberen.sdk.models.contacts;

public class AddGroupMember {
    private String id;
    private String type;
    private Boolean manager;

    public AddGroupMember(String id, String type, boolean manager) {
        this.id = id;
        this.type = type;
        this.manager = manager;
    }
}
