package app.roster;

/**
 * Asks for the contacts to be refreshed; carries no data.
 */
public class ContactsRefreshEvent {
}
