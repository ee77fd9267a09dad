package xmppevents;

/**
 * The server deactivated this connection; carries no data.
 */
public class ConnectionDeactivatedEvent {
}
