/*
 * Starts the archive through the driver. When that throws a VideoException, it hands the
 * exception's prognosis to RecoverySequence and returns that sequence's result instead.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import android.content.Context
import com.belrorix.android.apis.controllers.videocontroller.VideoDriver
import com.belrorix.android.apis.controllers.videocontroller.VideoException

internal class CreateArchiveSequence(
    context: Context,
    driver: VideoDriver
) : DriverSequence(
    context,
    driver
) {
    override fun execute(): Boolean {
        return createArchive()
    }

    /**
     * ArchiveSequence calls this directly. Exceptions of any other type are not caught and leave
     * this method.
     */
    fun createArchive(): Boolean {
        return try {
            checkStep("Creating archive", driver.startArchive())
        } catch (videoException: VideoException) {
            // Use an automatic recovery sequence if creating the archive throws an videoException
            RecoverySequence(videoException.prognosis, context, driver).execute()
        }
    }

    companion object {}
}
