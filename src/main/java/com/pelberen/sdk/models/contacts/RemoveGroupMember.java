/*
 * One member to remove from a group, identified by id and type and fixed at construction.
 */
package com.pelberen.sdk.models.contacts;

public class RemoveGroupMember {
    private String id;
    private String type;

    public RemoveGroupMember(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
