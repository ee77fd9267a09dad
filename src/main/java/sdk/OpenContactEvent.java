package sdk;

/**
 * Asks the app to open a contact (an open_contact interaction).
 */
public class OpenContactEvent {
}
