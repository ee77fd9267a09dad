package com.pelberen.sdk.models;

/**
 * One log line as LogLayout writes it to the log file in JSON: logger tag, message, level and
 * time, with the id of the user signed in when it was made.
 */
public class LogModel {

    /**
     * The signed-in user's id, set when the account loads; every new line carries it.
     */
    public static volatile String myId;

    private final String userId = myId;
    private String tag;
    private String message;
    private String level;
    private long timestamp;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
