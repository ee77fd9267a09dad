/*
 * Holds a branch's id, name and app id; fromJson rebuilds one from the JSON object text that
 * SydalioPreferences.getCurrentBranch reads.
 */
package localization.sydalio;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchInfo {
    public String branchId;
    public String branchName;
    public String appId;

    public BranchInfo(String branchId, String branchName, String appId) {
        this.branchId = branchId;
        this.branchName = branchName;
        this.appId = appId;
    }

    public static BranchInfo fromJson(String json) {
        if (json == null) return null;
        try {
            // Malformed text or non-object JSON, such as an array, throws JSONException here, so
            // the method prints the stack trace and returns null.
            JSONObject object = new JSONObject(json);
            // optString yields "" for an absent key, so {"id":"7"} gives an empty name and appId.
            String branchId = object.optString("id");
            String branchName = object.optString("name");
            String appId = object.optString("appId");
            return new BranchInfo(branchId, branchName, appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
