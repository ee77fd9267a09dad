/*
 * Gson target for four login values; Gson fills the private fields by reflection from the JSON
 * keys in the annotations, and the class exposes them only through getters.
 */
package com.pelberen.sdk.models;

import com.google.gson.annotations.SerializedName;

public class Data {
    @SerializedName("orgId")
    private String orgId;
    @SerializedName("sipPassword")
    private String sipPassword;
    @SerializedName("userId")
    private String userId;
    @SerializedName("xmppPassword")
    private String xmppPassword;

    public Data() {
        super();
    }
    public String getOrgId() {
        return this.orgId;
    }
    public String getSipPassword() {
        return this.sipPassword;
    }
    public String getUserId() {
        return this.userId;
    }
    public String getXmppPassword() {
        return this.xmppPassword;
    }
}
