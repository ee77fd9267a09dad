package app.presence;

/**
 * The SOS button was pressed.
 */
public class SosEvent {
}
