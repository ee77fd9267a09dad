/*
 * Gson model of user settings. The constructor starts it with an empty timestamp string and an
 * empty preference map, which map to the JSON keys last_updated and user_preferences.
 */
package app.usersettings;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserSettings {
    public UserSettings() {
        lastUpdated = "";
        userPreferences = new HashMap<>();
    }

    @SerializedName("last_updated")
    public String lastUpdated;

    @SerializedName("user_preferences")
    public Map<String, Object> userPreferences;
}
