/*
 * Names the reasons a call can be closed, with no numeric codes.
 */
package com.pelberen.sdk.models.sip;

public enum CloseReason {
    Normal,
    Busy,
    Interrupted,
    Idle,
    Unavailable,
    Temporarily_Unavailable,
    Declined_call_rejected,
    Finish_Because_Max_Time
}
