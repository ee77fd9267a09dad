package voipevents;

/**
 * The current PTT transmission reaches its time limit soon; carries no data.
 */
public class PttLimitedSoonEvent {
}
