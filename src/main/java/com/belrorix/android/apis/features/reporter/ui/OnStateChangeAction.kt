/*
 * Passes a video state change to the fragment's callback, together with the activity that hosts
 * the fragment.
 */
package com.belrorix.android.apis.features.reporter.ui

import com.belrorix.android.apis.controllers.videocontroller.VideoState

class OnStateChangeAction(
        private val fragment: ReporterFragment,
        private val change: ReporterFragment.OnVideoStateChange,
        private val state: VideoState) {
    fun run() {
        // Skips the callback when the fragment has no activity or its activity is finishing.
        fragment.activity?.let { activity ->
            if (!activity.isFinishing)
                change.onVideoStateChange(activity, state)
        }
    }

}
