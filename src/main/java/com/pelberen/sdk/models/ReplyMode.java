package com.pelberen.sdk.models;

/**
 * What PTT does after a contact has talked: it goes back to the previous contact 7 seconds later.
 */
public enum ReplyMode {
    RETURN_AFTER_7_SECONDS
}
