package voipevents;

/**
 * The app entered or left communication (a call or a PTT session).
 */
public class InCommunicationEvent {
    private final boolean communicating;

    public InCommunicationEvent(boolean communicating) {
        this.communicating = communicating;
    }

    public boolean isCommunicating() {
        return communicating;
    }
}
