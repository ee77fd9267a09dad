package com.belrorix.android.apis.controllers.videocontroller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.screens.CustomArgsFragment

/**
 * The view finder of the SOS video: shows the publisher's camera view while the video runs.
 */
class VideoFragment : CustomArgsFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.video_window, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val finder = VideoController.getViewFinderView(view.context) ?: return
        // The publisher keeps one view: it moves here from wherever it was shown before.
        (finder.parent as? ViewGroup)?.removeView(finder)
        (view as ViewGroup).addView(finder)
    }
}
