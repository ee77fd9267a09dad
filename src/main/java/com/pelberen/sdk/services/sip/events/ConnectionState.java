/*
 * Two-value connection quality: poor or good.
 */
package com.pelberen.sdk.services.sip.events;

public enum ConnectionState {
    POOR_CONNECTION,
    GOOD_CONNECTION
}
