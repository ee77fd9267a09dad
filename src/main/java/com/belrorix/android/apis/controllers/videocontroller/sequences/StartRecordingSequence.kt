/*
 * Runs the ordered steps that take a video recording from idle to publishing. It checks the
 * incident id and marks the state as starting. It then starts the driver's worker and publisher,
 * verifies credentials, connects the session, and creates an archive linked to the incident.
 * Finally it waits for publishing and marks the state as recording. The promise made in execute is
 * handed to the publish wait, and cancel also cancels it.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.utils.threading.FuturePromise

class StartRecordingSequence:VideoSequence() {
    /**
     * Set at the start of execute and cleared only on its normal return.
     */
    private var publishPromise:FuturePromise<Boolean>? = null

    private fun driverReady(): Boolean {
        return driver.awaitSessionConnect()
    }

    override fun cancel() {
        super.cancel()
        publishPromise?.cancel(false)
    }

    override fun execute(): Boolean {
        publishPromise = FuturePromise.create()
        // An incident id of zero or below fails here, and short-circuit && then skips every later
        // step.
        var result = checkStep("IncidentId check",getIncidentId()>0)
        result = result && checkStep("Set state to starting video",setState(VideoState.STARTING_VIDEO))
        // An abort requested by now cancels and returns false before the driver is touched.
        if(shouldAbort()) {
            cancel()
            return false
        }
        // each step runs only while all earlier steps succeeded
        result = result && checkStep("init publish and session worker", driver.startWorkerThread())
        result = result && checkStep("InitPublisher",driver.initPublisher(context))
        result = result && checkStep("Check credentials",CredentialsSequence(context,driver).checkCredentials())

        result = result && checkStep("Driver connect to session if not",driverReady())
        result = result && checkStep("Creating archive",CreateArchiveSequence(context,driver).createArchive())
        result = result && checkStep("Associate with incident",driver.setArchiveIncident(getIncidentId()))
        result = result && checkStep("Publish",driver.awaitPublish(publishPromise!!))
        result = result && checkStep("Set State",setState(VideoState.RECORDING_VIDEO))

        // An abort arriving during the steps stops the sequence, but the computed result is still
        // returned.
        if(shouldAbort()) {
            stop()
        }
        publishPromise = null
        return result
    }

}
