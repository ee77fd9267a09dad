package com.pelberen.sdk.models.presence;

import android.text.TextUtils;

/**
 * A named status on a presence (emergency, lone worker, low battery ...) with its start time in
 * seconds. Two statuses are equal when their names are, so a presence holds each name once. The
 * shared constants are the known names; the SDK stamps their start time when it sets one.
 */
public class PresenceStatus {

    public static final PresenceStatus emergency = new PresenceStatus("emergency", 0);
    public static final PresenceStatus emergencyManDown = new PresenceStatus("emergencyManDown", 0);
    public static final PresenceStatus loneWorker = new PresenceStatus("loneWorker", 0);
    public static final PresenceStatus workingAtRisk = new PresenceStatus("workingAtRisk", 0);
    public static final PresenceStatus lowBattery = new PresenceStatus("lowBattery", 0);
    public static final PresenceStatus lowSignal = new PresenceStatus("lowSignal", 0);
    public static final PresenceStatus noSignal = new PresenceStatus("noSignal", 0);

    private final String name;
    private final int value;
    private final long duration;
    private long startTime;
    private final String refID;
    private String description;

    public PresenceStatus(String name, long startTime) {
        this(name, 1, 0, startTime, "");
    }

    public PresenceStatus(String name, int value, long duration, long startTime, String refID) {
        this.name = name;
        this.value = value;
        this.duration = duration;
        this.startTime = startTime;
        this.refID = refID;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getRefID() {
        return refID;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PresenceStatus && TextUtils.equals(name, ((PresenceStatus) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
