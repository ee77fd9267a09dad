/*
 * Describes a role for display. Its name and color are fixed at construction, while its two online
 * flags can change later.
 */
package com.pelberen.sdk.models.contacts;

public class RoleModel {
    /**
     * The only constructor overwrites these defaults, so a null argument leaves the field null
     * rather than empty.
     */
    private String roleName = "";
    private String roleColor = "";
    private boolean haveOnlineUsers = false;
    private boolean haveMapOnlineUsers = false;

    /**
     * Only the two online flags have setters, so changing a role's name or color means building a
     * new RoleModel.
     */
    public RoleModel(String roleName, String roleColor, boolean haveOnlineUsers, boolean haveMapOnlineUsers) {
        this.roleName = roleName;
        this.roleColor = roleColor;
        this.haveOnlineUsers = haveOnlineUsers;
        this.haveMapOnlineUsers = haveMapOnlineUsers;
    }

    public String getRoleColor() {
        return roleColor;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isHaveMapOnlineUsers() {
        return haveMapOnlineUsers;
    }

    public boolean isHaveOnlineUsers() {
        return haveOnlineUsers;
    }

    public void setHaveMapOnlineUsers(boolean haveMapOnlineUsers) {
        this.haveMapOnlineUsers = haveMapOnlineUsers;
    }

    public void setHaveOnlineUsers(boolean haveOnlineUsers) {
        this.haveOnlineUsers = haveOnlineUsers;
    }
}
