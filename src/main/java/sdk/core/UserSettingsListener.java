package sdk.core;

import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

import org.jxmpp.jid.EntityBareJid;

/**
 * Told by app.usersettings.UserSettingsManager of the user settings that a contact publishes.
 */
public interface UserSettingsListener {
    void onUserSettingsReceived(EntityBareJid from, UserSettingsExtensionElement settings);
}
