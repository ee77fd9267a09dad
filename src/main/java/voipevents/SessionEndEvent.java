package voipevents;

/**
 * A PTT session ended.
 */
public class SessionEndEvent {
}
