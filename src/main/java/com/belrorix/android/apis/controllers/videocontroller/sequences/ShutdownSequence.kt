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
            driver.stopPublishing()
            driver.stopArchive()
            driver.disconnect()
            driver.release()
        } catch (e: Exception) {
        }
        VideoStateStore.getStore().reset()
        return true
    }

    companion object {}
}
