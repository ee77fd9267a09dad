package calllogevents;

/**
 * Posted when the call logs change; carries no data.
 */
public class CallLogsChangedEvent {
}
