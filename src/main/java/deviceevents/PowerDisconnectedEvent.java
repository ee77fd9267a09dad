package deviceevents;

/**
 * Posted when the charger is disconnected; carries no data.
 */
public class PowerDisconnectedEvent {
}
