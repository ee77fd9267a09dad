package sipevents;

/**
 * Posted when the auto-logout alarm fires; carries no data.
 */
public class AutoLogoutEvent {
}
