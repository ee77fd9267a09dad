/*
 * Maps an integer to a frame type by ordinal: 0 is Busy, 1 is Earpiece, and any other integer also
 * gives Busy.
 */
package com.pelberen.sdk.models

enum class FrameType {
    Busy,
    Earpiece;

    companion object {
        /**
         * Reordering the constants changes which integer maps to which type.
         */
        fun fromValue(value: Int): FrameType {
            values().find { it.ordinal == value }.let {
                return it ?: Busy
            }
        }
    }
}
