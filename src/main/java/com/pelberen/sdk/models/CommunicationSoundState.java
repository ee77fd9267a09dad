/*
 * Two-state flag for communication sound: MUTE or UNMUTE.
 */
package com.pelberen.sdk.models;

public enum CommunicationSoundState {
    MUTE,
    UNMUTE
}
