/*
 * Holds the current settings model and account settings in memory and announces changes as sticky
 * events on the event bus, with both the old and the new object. setSettingsModel and
 * setDisplayNameAndPriority each replace the held object with a new one, so the old reference in
 * the event is not modified by these calls. updateAccount edits the current account object in
 * place and posts no event.
 */
package app.core;

import android.text.TextUtils;

import app.util.EventBusManager;
import com.pelberen.sdk.models.userProfile.AccountSettings;
import com.pelberen.sdk.models.SettingsModel;
import app.events.AccountChangedEvent;
import app.events.UserNameEvent;

public class SettingsStore {

    private SettingsModel settingsModel = new SettingsModel();
    private AccountSettings accountSettings = new AccountSettings();


    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    public SettingsModel getSettingsModel() {
        return settingsModel;
    }

    public void setSettingsModel(SettingsModel newSettings) {
        SettingsModel oldSettings = this.settingsModel;
        // The event carries the replaced object as the old value and the new one as the current
        // value.
        this.settingsModel = new SettingsModel(newSettings);
        EventBusManager.getDefault().postSticky(new AccountChangedEvent(oldSettings, settingsModel));
    }

    public void setDisplayNameAndPriority(String name, int priority) {
        // An event is posted only when the name or the priority differs; TextUtils.equals treats
        // two null names as equal, so null to null posts nothing.
        if (!TextUtils.equals(name, accountSettings.getDisplayName()) || priority != accountSettings.getPriority()) {
            AccountSettings previous = accountSettings;
            accountSettings = new AccountSettings(accountSettings);
            accountSettings.setDisplayName(name);
            accountSettings.setPriority(priority);

            EventBusManager.getDefault().postSticky(new UserNameEvent(previous, accountSettings));
        }
    }


    public void updateAccount(String orgId, String userId, String password, String displayName, String token, String mapToken) {
        accountSettings.setOrgId(orgId);
        accountSettings.setUserId(userId);
        // The user name is filled with the user id; there is no separate value for it.
        accountSettings.setUserName(userId);
        accountSettings.setPassword(password);
        accountSettings.setDisplayName(displayName);
        accountSettings.setAccessToken(token);
        accountSettings.setMapboxToken(mapToken);
    }
}
