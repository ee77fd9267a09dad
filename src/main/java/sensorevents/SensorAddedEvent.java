package sensorevents;

/**
 * A sensor was added; carries no data.
 */
public class SensorAddedEvent {
}
