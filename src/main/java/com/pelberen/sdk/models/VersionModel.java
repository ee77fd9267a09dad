package com.pelberen.sdk.models;

/**
 * The server's version codes for this app: the latest one, and the minimum that may still run.
 */
public class VersionModel {

    private int latestCode;
    private int minimumCode;

    public int getLatestCode() {
        return latestCode;
    }

    public int getMinimumCode() {
        return minimumCode;
    }
}
