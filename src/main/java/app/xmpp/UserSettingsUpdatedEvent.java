package app.xmpp;

import com.pelberen.sdk.services.xmpp.userSettings.UserSettingsExtensionElement;

/**
 * Posted when the user's settings arrive from the server (published by another device).
 */
public class UserSettingsUpdatedEvent {
    public final UserSettingsExtensionElement element;

    public UserSettingsUpdatedEvent(UserSettingsExtensionElement element) {
        this.element = element;
    }
}
