package sipevents;

/**
 * A contact's PTT state changed; carries no data.
 */
public class ContactPttStateEvent {
}
