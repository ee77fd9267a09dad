/*
 * Recording modes with integer codes. There is no lookup from a code.
 */
package com.pelberen.sdk.models.sip;

public enum RecordingType {
    None(0),
    Record(1),
    Playback(2);

    private int value;


    RecordingType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
