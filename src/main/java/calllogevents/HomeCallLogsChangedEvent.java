package calllogevents;

/**
 * The call logs shown on the home screen changed; carries no data.
 */
public class HomeCallLogsChangedEvent {
}
