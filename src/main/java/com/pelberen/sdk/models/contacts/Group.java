/*
 * A contact with a member list of users and an auto-call flag that is false by default.
 */
package com.pelberen.sdk.models.contacts;

import java.util.ArrayList;

public class Group extends Contact {
    private final ArrayList<User> UsersList = new ArrayList<>();
    private Boolean AutoCall = false;

    public Boolean getAutoCall() {
        return AutoCall;
    }

    /**
     * Returns the live list, so callers add and remove members in place. The field is final and is
     * never replaced.
     */
    public ArrayList<User> getUsersList() {
        return UsersList;
    }

    public void setAutoCall(Boolean autoCall) {
        AutoCall = autoCall;
    }
}
