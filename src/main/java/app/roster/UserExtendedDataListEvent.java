package app.roster;

import com.pelberen.sdk.models.userProfile.UserExtendedData;
import java.util.ArrayList;

/**
 * Contacts' details that changed in the extended roster.
 */
public class UserExtendedDataListEvent {
    public final ArrayList<UserExtendedData> extendedData;

    public UserExtendedDataListEvent(ArrayList<UserExtendedData> extendedData) {
        this.extendedData = extendedData;
    }
}
