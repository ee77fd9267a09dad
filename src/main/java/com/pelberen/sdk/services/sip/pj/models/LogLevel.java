/*
 * Pjsip log levels 1 to 5 with integer lookup both ways. fromValue returns null for any other
 * number, such as 0 or 6, and toString gives the constant name.
 */
package com.pelberen.sdk.services.sip.pj.models;

public enum LogLevel {
    Error(1),
    Warning(2),
    Info(3),
    Debug(4),
    Verbose(5);

    private int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public static LogLevel fromValue(int value) {
        for(LogLevel v : values()) {
            if(v.value == value) {
                return v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name();
    }
}
