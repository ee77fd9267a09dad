/*
 * Gson model that pairs two AlertData settings, one under "receivers" and one under
 * "triggering_user". GeofenceExtendedData holds one of these for entering and one for leaving, and
 * a field stays null when its key is absent.
 */
package com.pelberen.sdk.models.entities;

import com.google.gson.annotations.SerializedName;

public class AlertStyle {
    @SerializedName("receivers")
    private AlertData receivers;
    @SerializedName("triggering_user")
    private AlertData triggeringUser;

    public AlertStyle() {
    }

    public AlertData getReceivers() {
        return this.receivers;
    }

    public AlertData getTriggeringUser() {
        return this.triggeringUser;
    }

    public void setReceivers(AlertData receivers) {
        this.receivers = receivers;
    }

    public void setTriggeringUser(AlertData triggeringUser) {
        this.triggeringUser = triggeringUser;
    }
}
