/*
 * Keeps the device id and chosen language in a private SharedPreferences file named after the
 * package. The current branch is read back as JSON through BranchInfo.fromJson. Getters return
 * null for unset keys.
 */
package localization.sydalio;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SydalioPreferences {

    public final SharedPreferences prefs;

    public SydalioPreferences(Context context) {
        // The file name is derived from the package: for package a.b the file is
        // "a.b.SydalioPreferences".
        String prefsName = context.getPackageName() + ".SydalioPreferences";
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void setDeviceId(String deviceId) {
        // commit writes synchronously, unlike the apply used for the language, so the device id is
        // stored when this returns.
        prefs.edit().putString("device_id_2022", deviceId).commit();
    }

    public void clearLanguage() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("SydalioLanguage");
        editor.apply();
    }

    public void setLanguage(String language) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SydalioLanguage", language);
        editor.apply();
    }

    public String getDeviceId() {
        return prefs.getString("device_id_2022", null);
    }

    public BranchInfo getCurrentBranch() {
        // Nothing here writes this key; an absent value or unparsable JSON gives null.
        String json = prefs.getString("SydalioCurrentBranch", null);
        return BranchInfo.fromJson(json);
    }

    public String getLanguage() {
        return prefs.getString("SydalioLanguage", null);
    }

    @Deprecated
    public SharedPreferences getPreferences() {
        return prefs;
    }
}
