package com.pelberen.sdk.models;

/**
 * Audio source type.
 */
public enum AudioSource {
    /**
     * fromValue and get() convert through these numbers, so each must stay unique.
     */
    BLUETOOTH(0),
    EARPIECE(1),
    HEADPHONES(2),
    SPEAKER(3);

    private int value;
    private AudioSource(int value) {
        this.value = value;
    }

    /**
     * Get enum by int representation.
     * @param value int representation
     * @return audio source type enum
     */
    public static AudioSource fromValue(int value) {
        for (AudioSource x: AudioSource.values()) {
            if (x.value == value) {
                return x;
            }
        }

        // Null for any number outside 0 to 3; callers must handle it.
        return null;
    }

    /**
     * Get int representation of the enum.
     *
     * @return int representation of the enum
     */
    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}
