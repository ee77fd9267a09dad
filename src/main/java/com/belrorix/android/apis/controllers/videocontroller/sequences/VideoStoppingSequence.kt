/*
 * Stops video in order: camera id, publisher, archive, session, audio mode and worker thread, then
 * returns to IDLE. Setting STOPPING_VIDEO first makes checkStep in other running sequences fail
 * from then on.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState

internal class VideoStoppingSequence : VideoSequence() {
    override fun execute(): Boolean {
        setState(VideoState.STOPPING_VIDEO)

        // teardown
        runStep(
            "before stop publish need to restore default camera",
            driver::applyCameraId
        )
        runStep(
            "stopPublisher",
            driver::stopPublishing
        )
        runStep(
            "stopArchive",
            driver::stopArchive
        )
        runStep(
            "disconnectSession",
            driver::disconnect
        )
        runStep(
            "resetAudioMode",
            driver::resetAudioMode
        )
        runStep(
            "release publish and session worker",
            driver::stopWorkerThread
        )

        // finished
        setState(VideoState.IDLE)

        return true
    }

    /**
     * Only Exception subclasses are caught. An Error from a step skips the remaining teardown and
     * the final IDLE state.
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
