package app.events;

/**
 * An error to be logged, as a text.
 */
public class ErrorEvent {
    private final String log;

    public ErrorEvent(String log) {
        this.log = log;
    }

    public String getLog() {
        return log;
    }
}
