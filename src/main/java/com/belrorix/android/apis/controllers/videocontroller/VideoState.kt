package com.belrorix.android.apis.controllers.videocontroller

/**
 * States of the SOS live video. VideoStateStore holds the current one and the moves allowed
 * between them.
 */
enum class VideoState {
    NOT_INITIALISED,
    INITIALISING,
    IDLE,
    PREPARING_ARCHIVE,
    ARCHIVE_READY,
    PUBLISHING,
    STARTING_VIDEO,
    RECORDING_VIDEO,
    STOPPING_VIDEO,
    HANDLING_ERROR,
    AFTER_ERROR,
    SHUTTING_DOWN,
}
