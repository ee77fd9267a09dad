/*
 * Checks the incident id, links it to the archive, waits for publishing and moves the state to
 * RECORDING_VIDEO, requesting a stop when any step fails. Each run creates a fresh promise, hands
 * it to the driver's publish wait, and cancel() cancels that same promise.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.utils.threading.FuturePromise

class PublishSequence : VideoSequence() {
    private var promise: FuturePromise<Boolean>? = null

    override fun cancel() {
        super.cancel()

        promise?.cancel(false)
    }

    override fun execute(): Boolean {
        promise = FuturePromise.create()

        val id = getIncidentId()

        return (
            checkStep("Incident ID check", id >= 0) &&
                checkStep("Set state", setState(VideoState.PUBLISHING)) &&
                checkStep("Associate", driver.setArchiveIncident(getIncidentId())) &&
                checkStep("Publish", driver.awaitPublish(promise!!)) && checkStep(
                    "Set state to recording",
                    setState(VideoState.RECORDING_VIDEO)
                )
            ).also {
            if (shouldAbort()) {
                stop()
            }

            // Cleared after each run, so a later cancel() finds no promise to cancel.
            promise = null
        }
    }
}
