package app.alarm;

/**
 * Posted when the limited-location alarm fires; carries no data.
 */
public class LimitedLocationAlarmEvent {
}
