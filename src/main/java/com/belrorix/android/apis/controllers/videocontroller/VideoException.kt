package com.belrorix.android.apis.controllers.videocontroller

import com.belrorix.android.apis.model.transport.HttpRetcode

/**
 * A failed video server request, with how far RecoverySequence must go back to recover from it.
 */
class VideoException(val retcode: HttpRetcode, val prognosis: Prognosis) :
    Exception("Video request failed: $retcode ($prognosis)") {

    enum class Prognosis {
        /** A new archive on the existing session. */
        RECOVERABLE_BY_REPEATING_ARCHIVE,
        /** A new session connection, then a new archive. */
        RECOVERABLE_BY_RECONNECTION,
        /** New credentials, connection and archive. */
        RECOVERABLE_BY_FULL_RESTART,
        NON_RECOVERABLE,
    }
}
