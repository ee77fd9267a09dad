/*
 * Adds medical-group fields to GroupDetails: descriptive text, a session duration, and members
 * kept as a plain string array with a separate count.
 */
package com.pelberen.sdk.models.contacts;

public class MedicalGroupDetails extends GroupDetails {
    private String departmentName;
    private String groupId;
    private String description;
    private int sessionDuration;
    private String[] members;
    /**
     * The count is set on its own; nothing here keeps membersNum equal to members.length, and
     * members starts null.
     */
    private int membersNum;
    private String idField;
    /**
     * Held as raw text; this class does no date parsing.
     */
    private String lastUpdate;

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDescription() {
        return description;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIdField() {
        return idField;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Returns the stored array itself, so any writes the caller makes to it show up in this
     * object.
     */
    public String[] getMembers() {
        return members;
    }

    public int getMembersNum() {
        return membersNum;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public void setMembersNum(int membersNum) {
        this.membersNum = membersNum;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }
}
