package com.pelberen.sdk.models;

/**
 * The installed version against the server's: current, below the minimum, or below the latest.
 */
public enum VersionStatus {
    UP_TO_DATE,
    OUT_DATED,
    UPGRADE_AVAILABLE
}
