/*
 * Drives call video for the app: each method checks the call id or the org video flag, asks the
 * VideoStateMachine singleton for a state, and reports whether the transition was accepted.
 * Accepted start and publish requests save the call id as the store's timestamp. showViewFinder
 * needs that timestamp to be non-negative before it adds the video fragment, and stopVideo sets it
 * back to -1. The companion gives static access to the driver's publisher view, its removal on the
 * main thread, and machine shutdown.
 */
package com.belrorix.android.apis.controllers.videocontroller

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.utils.threading.JobManager

class VideoController {
    companion object VideoControllerCompanion {
        private fun getDriver(context: Context): VideoDriver {
            return VideoStateMachine.getOrCreate(context).driver
        }

        /**
         * Both view lookups go through getOrCreate, so calling this when no machine exists builds
         * a new one along with its driver.
         */
        private fun removeViewFinderFromParent(context: Context) {
            val view = getViewFinderView(context)
            val parent = view?.getParent() as ViewGroup?
            parent?.removeView(getViewFinderView(context))
        }

        public fun removeViewFinder(context: Context) {
            JobManager.runMain({ removeViewFinderFromParent(context) })
        }

        public fun getState(): VideoState {
            return VideoStateStore.getStore().getState()
        }

        //the view finder view to be used to view the video
        public fun getViewFinderView(context: Context): View? {
            return getDriver(context).getPublisherView()
        }

        fun shutdown(context: Context) {
            VideoStateMachine.shutdown(context)
        }
    }

    /**
     * PUBLISHING is not a blocking state, so the machine accepts it without checking the store's
     * table. The result is false only for a non-positive callId or with video disabled. Example:
     * callId 42 leaves timestamp 42 for showViewFinder's bundle.
     */
    public fun startPublishing(context: Context, callId: Long): Boolean {
        var result = false
        if (callId > 0 && VideoStateStore
                .isEnabled()
        ) {
            val machine = VideoStateMachine.getOrCreate(context)
            result = machine.transitionTo(VideoState.PUBLISHING, callId).isAccepted
        }
        if (result) {
            VideoStateStore.getStore().timestamp = callId
        }
        return result
    }

    /**
     * Unlike the companion shutdown, this leaves the state machine in place and only calls the
     * driver's refreshCamera.
     */
    public fun shutDown(context: Context?) {
        if (context == null) {
            return
        }
        val videoDriver = getDriver(context)
        videoDriver.refreshCamera()
    }

    /**
     * This requests INITIALISING rather than reading the state. That state is blocking, and the
     * store accepts it only from NOT_INITIALISED or AFTER_ERROR.
     */
    public fun isInitialising(context: Context?): Boolean {
        var result = false
        if (context == null) {
            return false
        }
        if (VideoStateStore.isEnabled()) {
            result = VideoStateMachine.getOrCreate(context).requestState(VideoState.INITIALISING)
                .isAccepted
        }
        return result
    }

    /**
     * PREPARING_ARCHIVE is non-blocking, so with video enabled this posts an ArchiveSequence and
     * returns true from any state.
     */
    public fun isPreparingArchive(context: Context): Boolean {
        if (VideoStateStore.isEnabled()) {
            return VideoStateMachine.getOrCreate(context)
                .requestState(VideoState.PREPARING_ARCHIVE).isAccepted
        }
        return false
    }

    public fun showViewFinder(
        hostingActivity: FragmentActivity,
        containerId: Int
    ) {
        if (hostingActivity.isFinishing()) {
            return
        }

        val fragManager = hostingActivity.getSupportFragmentManager()
        val startTimestamp = VideoStateStore.getStore().timestamp

        // A negative timestamp means no start or publish has been accepted since the last
        // stopVideo.
        val isValid = (startTimestamp >= 0 && PanicShell.getInstance(hostingActivity).isIdle())

        if (!isValid) {
            return
        }

        val vfTag = "ViewFinderFragment"
        val videoStarting = VideoStateStore.isStarting()

        if (!videoStarting) return

        try {
            val viewFinder = fragManager.findFragmentByTag(vfTag)
            // The tag lookup keeps repeated calls from stacking fragments, and an existing one is
            // left as it is.
            if (viewFinder == null) {
                val config = ConfigurationStore.getInstance()
                val userId: Long = config.userId
                val orgId: Long = config.orgId
                val videoFragment = VideoFragment()
                videoFragment.setCustomArgs(vfTag, null)
                videoFragment.setArguments(
                    IntentFactory.createIncidentBundle(
                        orgId,
                        userId,
                        VideoStateStore.getStore().timestamp
                    )
                )
                fragManager.beginTransaction().replace(containerId, videoFragment, vfTag).commit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    public fun startVideo(context: Context?, callId: Long): Boolean {
        if (context == null) {
            return false
        }
        if (callId <= 0) {
            return false
        }
        var result = false
        val enabled: Boolean = VideoStateStore.isEnabled()
        // If this initialise request is accepted, an InitialiseSequence is posted and startVideo
        // returns false, so recording needs a later call. Once the store refuses initialising (for
        // example in IDLE), the non-blocking STARTING_VIDEO is posted with callId. A disabled flag
        // still lets initialisation start.
        var transition =
            VideoStateMachine.getOrCreate(context).requestState(VideoState.INITIALISING)
        if (transition.isAccepted) {
            return result
        }
        if (enabled) {
            transition = VideoStateMachine.getOrCreate(context)
                .transitionTo(VideoState.STARTING_VIDEO, callId)
            result = transition.isAccepted
        }
        if (result) {
            VideoStateStore.getStore().timestamp = callId
        }
        return result
    }


    public fun stopVideo(context: Context?): Boolean {
        if (context == null) return false;
        val machine = VideoStateMachine.getOrCreate(context);
        // The store accepts STOPPING_VIDEO only from PREPARING_ARCHIVE, ARCHIVE_READY, PUBLISHING,
        // STARTING_VIDEO or RECORDING_VIDEO. The timestamp is cleared either way.
        val transition = machine.requestState(VideoState.STOPPING_VIDEO);
        //reset video fragment timestamp
        VideoStateStore.getStore().timestamp = -1;
        return transition.isAccepted;

    }

    public fun toggleVideo(hostingActivity: Activity, curCallId: Long) {
        // When the stop is refused, for example in IDLE, this starts video with curCallId instead,
        // and startVideo's result is dropped.
        if (!stopVideo(hostingActivity)) {
            startVideo(hostingActivity, curCallId);
        }
    }
}
