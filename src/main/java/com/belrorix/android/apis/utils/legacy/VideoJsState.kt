/*
 * Collapses the detailed VideoState values into five coarse states, each carrying a fixed integer
 * in jsInterpretation. The companion fills an EnumMap once, during class initialisation, and
 * toJsValue reads from that map.
 */
package com.belrorix.android.apis.utils.legacy

import com.belrorix.android.apis.controllers.videocontroller.VideoState
import java.util.EnumMap

enum class VideoJsState(val jsInterpretation: Int) {
    IDLE(0),
    STARTING(1),
    RECORDING(2),
    FINISHING(3),
    ERROR(4);

    companion object VideoStateMapper {
        private val stateMap: EnumMap<VideoState, VideoJsState> =
            EnumMap<VideoState, VideoJsState>(VideoState::class.java)

        init {
            stateMap[VideoState.NOT_INITIALISED] = IDLE
            stateMap[VideoState.INITIALISING] = IDLE
            stateMap[VideoState.IDLE] = IDLE
            stateMap[VideoState.PREPARING_ARCHIVE] = STARTING
            stateMap[VideoState.ARCHIVE_READY] = STARTING
            stateMap[VideoState.PUBLISHING] = STARTING
            stateMap[VideoState.STARTING_VIDEO] = STARTING
            stateMap[VideoState.RECORDING_VIDEO] = RECORDING
            stateMap[VideoState.STOPPING_VIDEO] = FINISHING
            stateMap[VideoState.HANDLING_ERROR] = ERROR
            // Shutting down is reported with the same value as an error, which is 4.
            stateMap[VideoState.SHUTTING_DOWN] = ERROR
        }

        /**
         * A null or unmapped state makes EnumMap return null, which gives -1. For example,
         * RECORDING_VIDEO maps to RECORDING and so gives 2.
         */
        fun toJsValue(state: VideoState?): Int = stateMap[state]?.jsInterpretation ?: -1
    }
}
