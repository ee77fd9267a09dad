/*
 * Holds one user's profile as plain fields with getters and, for some of them, setters: identity
 * and role, contact details, department, display values, priority, setting access level, logout
 * options, permissions, emergency contact and capabilities. A nested AccountSettings object is
 * created with each instance. The setting access level is kept as an int and turned into a
 * SettingAccess enum each time it is read.
 */
package com.pelberen.sdk.models.userProfile;

import java.util.Collection;

public class Account {
    private String userId;
    private String userRole;
    private String displayName;
    private String shortCode;
    private String email;
    private String phoneNumber;
    private String department;
    private String info;
    private String userPicture;
    private String color;
    /**
     * Public and also reachable through getPriority and setPriority, so a direct write bypasses
     * the setter.
     */
    public int priority;
    /**
     * Starts as a new AccountSettings with every flag false, so getAccountSettings does not return
     * null on a fresh object; this class has no setter for it.
     */
    private AccountSettings AccountSettings = new AccountSettings();
    private String departmentName;
    /**
     * Stored as the raw int; the default 6 is the value of AllSettings.
     */
    private int settingAccess = SettingAccess.AllSettings.get();
    private boolean logoutEnabled;
    /**
     * Boxed Integer, so it can be null; unboxing the result of getLogoutAfter into an int then
     * throws NullPointerException.
     */
    private Integer logoutAfter;
    private Permissions permissions;
    private EmergencyContact emergencyContact;

    public Collection<String> capabilities;

    /* Get */
    public String getUserId() {
        return userId;
    }
    public String getRole() {
        return userRole;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getShortCode() {
        return shortCode;
    }
    public String getEmail() {
        return email;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public AccountSettings getAccountSettings() {
        return AccountSettings;
    }
    public String getDepartmentName() {
        return departmentName;
    }
    public String getDepartment() {
        return department;
    }
    public String getInfo() {
        return info;
    }
    public String getColor() {
        return color;
    }
    public int getPriority() {
        return priority;
    }
    /**
     * An int matching none of 0, 1 or 6 gives null, e.g. 3 yields null rather than a default
     * level.
     */
    public SettingAccess getSettingAccess(){
        return SettingAccess.fromValue(settingAccess);
    }
    public Collection<String> getCapabilities(){
        return capabilities;
    }
    public String getUserPicture(){
        return userPicture;
    }
    public boolean isLogoutEnabled() {return logoutEnabled;}
    public Integer getLogoutAfter() {return logoutAfter;}
    public Permissions getPermissions() {return permissions;}
    public EmergencyContact getEmergencyContact() { return emergencyContact; }

    /* Set */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setRole(String role) {
        this.userRole = role;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setLogoutEnabled(boolean enabled) {
        this.logoutEnabled = enabled;
    }
    public void setLogoutAfter(Integer logoutAfter) {
        this.logoutAfter = logoutAfter;
    }
    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }
}
