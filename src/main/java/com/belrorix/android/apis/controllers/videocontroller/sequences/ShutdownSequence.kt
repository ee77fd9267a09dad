package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore

class ShutdownSequence : VideoSequence() {
    override fun execute(): Boolean {
        if (!isInitialising()) {
            setState(VideoState.SHUTTING_DOWN)
        }
        // One try covers all four calls, so a throw skips the rest. The store is still reset and
        // true is returned.
        try {
            driver.stopPublisher()
            driver.stopArchive()
            driver.disconnectFromSession()
            driver.release()
        } catch (e: Exception) {
        }
        VideoStateStore.instance.reset()
        return true
    }

    companion object {}
}
