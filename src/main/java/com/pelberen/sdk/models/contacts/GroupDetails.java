/*
 * Holds a group's settings as plain fields. Recording starts on, while push-to-talk locking,
 * push-to-talk time and broadcast start off. Membership changes travel in a nested GroupMembers
 * holder, which starts empty.
 */
package com.pelberen.sdk.models.contacts;

import java.util.List;

public class GroupDetails {
    private boolean active;
    private String groupType;
    private String department;
    private String serviceType;
    private String shortCode;
    /**
     * The only field that defaults to true, so a new group is recordable unless
     * setRecordable(false) is called.
     */
    private boolean recordable = true;
    private String organizationId;
    private String displayName;
    private int priority;
    private GroupMembers newMembers = new GroupMembers();
    private boolean pttLocking = false;
    private int pttTime = 0;
    private boolean broadcast = false;

    public String getDisplayName() {
        return displayName;
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * Returns the holder's add list itself, so callers can append members straight into this
     * object. If setNewMembers was given null, this call throws NullPointerException.
     */
    public List<AddGroupMember> getNewMembers() {
        return newMembers.add;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public int getPriority() {
        return priority;
    }

    public int getPttTime() {
        return pttTime;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPttLocking() {
        return pttLocking;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Replaces the whole holder, which drops any members already appended through getNewMembers.
     */
    public void setNewMembers(GroupMembers newMembers) {
        this.newMembers = newMembers;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPttLocking(boolean pttLocking) {
        this.pttLocking = pttLocking;
    }

    public void setPttTime(int pttTime) {
        this.pttTime = pttTime;
    }

    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }
}
