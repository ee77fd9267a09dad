package sensorevents;

/**
 * A sensor was deleted; carries no data.
 */
public class SensorDeletedEvent {
}
