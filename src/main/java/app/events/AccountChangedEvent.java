package app.events;

import com.pelberen.sdk.models.SettingsModel;

/**
 * The settings model was replaced; carries the old and the new one.
 */
public class AccountChangedEvent {
    private final SettingsModel oldSettings;
    private final SettingsModel newSettings;

    public AccountChangedEvent(SettingsModel oldSettings, SettingsModel newSettings) {
        this.oldSettings = oldSettings;
        this.newSettings = newSettings;
    }

    public SettingsModel getOldSettings() {
        return oldSettings;
    }

    public SettingsModel getNewSettings() {
        return newSettings;
    }
}
