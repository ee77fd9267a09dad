package xmppevents;

/**
 * The server asks for the access token to be refreshed.
 */
public class RefreshScheduleEvent {
}
