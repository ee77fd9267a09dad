package sipevents;

/**
 * The SIP stack is being restarted; every call is ended.
 */
public class RestartingSipEvent {
}
