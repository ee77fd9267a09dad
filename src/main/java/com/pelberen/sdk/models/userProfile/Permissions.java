/*
 * Seven boolean administrative permissions read from JSON through Gson, each under a key equal to
 * its field name, and exposed through read-only getters.
 */
package com.pelberen.sdk.models.userProfile;

import com.google.gson.annotations.SerializedName;

public class Permissions {
  /**
   * A key absent from the JSON leaves its field false, and with no setters here an object made
   * with new keeps every permission false.
   */
  @SerializedName("accessAudit")
  private boolean accessAudit;
  @SerializedName("accessRec")
  private boolean accessRec;
  @SerializedName("deleteGroups")
  private boolean deleteGroups;
  @SerializedName("deleteUsers")
  private boolean deleteUsers;
  @SerializedName("editDevices")
  private boolean editDevices;
  @SerializedName("editGroups")
  private boolean editGroups;
  @SerializedName("editUsers")
  private boolean editUsers;

  public boolean isAccessAudit() {
    return accessAudit;
  }

  public boolean isAccessRec() {
    return accessRec;
  }

  public boolean isDeleteGroups() {
    return deleteGroups;
  }

  public boolean isDeleteUsers() {
    return deleteUsers;
  }

  public boolean isEditDevices() {
    return editDevices;
  }

  public boolean isEditGroups() {
    return editGroups;
  }

  public boolean isEditUsers() {
    return editUsers;
  }
}
