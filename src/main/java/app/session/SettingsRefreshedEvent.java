package app.session;

/**
 * Posted when the user settings sync with the server has finished.
 */
public class SettingsRefreshedEvent {
}
