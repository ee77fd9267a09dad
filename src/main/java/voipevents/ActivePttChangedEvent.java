package voipevents;

/**
 * The active PTT channel changed; carries no data.
 */
public class ActivePttChangedEvent {
}
