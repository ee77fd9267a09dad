package voipevents;

/**
 * A group call ended from the other side.
 */
public class GroupCallDisconnectedEvent {
}
