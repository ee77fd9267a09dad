package audioevents;

/**
 * Posted when the audio route changes; subscribers read the current source themselves.
 */
public class AudioSourceChangedEvent {
}
