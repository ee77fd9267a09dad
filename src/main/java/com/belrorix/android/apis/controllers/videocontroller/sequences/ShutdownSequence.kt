package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore

class ShutdownSequence : VideoSequence() {
    override fun execute(): Boolean {
        if (!isInitialising()) {
            setState(VideoState.SHUTTING_DOWN)
        }
        // Each call has its own try, so a throw does not skip the rest. The store is still reset and
        // true is returned.
        try { driver.stopPublishing() } catch (e: Exception) { }
        try { driver.stopArchive() } catch (e: Exception) { }
        try { driver.disconnect() } catch (e: Exception) { }
        try { driver.release() } catch (e: Exception) { }
        VideoStateStore.getStore().reset()
        return true
    }

    companion object {}
}
