/*
 * Base for sequences that take a context and a driver, attaching both as soon as an instance is
 * constructed.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import android.content.Context
import com.belrorix.android.apis.controllers.videocontroller.VideoDriver

abstract class DriverSequence(context:Context,driver: VideoDriver):VideoSequence() {
    init {
        attach(context,driver)
    }
}
