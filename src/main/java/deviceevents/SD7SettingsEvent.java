package deviceevents;

import android.content.Intent;

/**
 * A settings-menu or keyboard broadcast from an external SD7 device, as received.
 */
public class SD7SettingsEvent {
    private final Intent intent;

    public SD7SettingsEvent(Intent intent) {
        this.intent = intent;
    }
}
