/*
 * Tears down the publisher, archive, session, audio mode and worker thread between the
 * HANDLING_ERROR and AFTER_ERROR states, and reports success once it reaches the end.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState

internal class VideoErrorSequence : VideoSequence() {
    override fun execute(): Boolean {
        setState(VideoState.HANDLING_ERROR)
        runStep("stopPublisher", driver::stopPublishing)
        runStep("stopArchive", driver::stopArchive)
        runStep("disconnectSession", driver::disconnect)
        runStep(
            "resetAudioMode",
            driver::resetAudioMode
        )
        runStep(
            "release publish and session worker",
            driver::stopWorkerThread
        )
        setState(VideoState.AFTER_ERROR)
        return true
    }

    /**
     * Only Exception subclasses are swallowed, so an Error thrown by a step still ends the whole
     * sequence.
     */
    fun runStep(
        name: String,
        f: () -> Unit
    ) {
        try {
            f()
        } catch (e: Exception) {
            // a failing step does not stop the remaining ones
        }
    }
}
