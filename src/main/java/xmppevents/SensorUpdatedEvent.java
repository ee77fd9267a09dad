package xmppevents;

/**
 * A sensor was updated; carries no data.
 */
public class SensorUpdatedEvent {
}
