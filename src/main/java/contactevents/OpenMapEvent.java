package contactevents;

/**
 * Asks for the map to be opened; carries no data.
 */
public class OpenMapEvent {
}
