package app.events;

import com.pelberen.sdk.models.userProfile.AccountSettings;

/**
 * The account's display name or priority changed; carries the previous and the new settings.
 */
public class UserNameEvent {
    private final AccountSettings previous;
    private final AccountSettings accountSettings;

    public UserNameEvent(AccountSettings previous, AccountSettings accountSettings) {
        this.previous = previous;
        this.accountSettings = accountSettings;
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }
}
