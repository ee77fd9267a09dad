/*
 * Fetches session credentials for the configured user and moves the shared state to IDLE, retrying
 * once after a disconnect. If that also fails, it falls back to NOT_INITIALISED and shows a toast.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.model.configuration.ConfigurationStore

class InitialiseSequence : VideoSequence() {
    override fun execute(): Boolean {
        // The init flag from configure() skips this, leaving the current state in place.
        if (!isInitialising()) {
            setState(VideoState.INITIALISING)
        }

        // flag is changed if any of these fail
        val deets = ConfigurationStore.getInstance().userDetails

        var success =
            checkStep(
                "Getting credentials and token",
                driver.fetchSessionCredentials(deets.userId).isSuccess
            ) &&
                checkStep("Set Video System state", setState(VideoState.IDLE))

        // Retries when the first attempt failed or the state is stopping. resetOk clears the
        // earlier failure, so the second pass alone decides the outcome.
        if (shouldAbort()) {
            driver.disconnect()
            resetOk()
            success = checkStep(
                "Getting credentials and token - again",
                driver.fetchSessionCredentials(deets.userId).isSuccess
            ) &&
                checkStep("set state to idle", setState(VideoState.IDLE))
        }

        if (shouldAbort()) {
            setState(VideoState.NOT_INITIALISED)
            showMessage(R.string.video_not_available)
        }
        // Any exception from the audio reset is swallowed, so the computed success is still
        // returned.
        try {
            driver.resetAudioMode()
        } catch (ignore: Exception) {
        }
        return success
    }
}
