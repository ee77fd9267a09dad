/*
 * Brings video up to a publishing archive as one short-circuited chain of checkStep calls: worker
 * thread, publisher, PREPARING_ARCHIVE state, session credentials, a session connection, the
 * archive, ARCHIVE_READY, then publishing. Each driver call sits inside its own checkStep
 * argument, so once one step fails, none of the later calls runs.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import com.belrorix.android.apis.controllers.videocontroller.VideoState

internal class ArchiveSequence : VideoSequence() {
    companion object {
        private const val TAG = "OpenTok-VideoArchiveSequence"
    }

    override fun execute(): Boolean {
        return (checkStep("Starting", true) &&
            checkStep(
                "init publish and session worker",
                driver.startWorkerThread()
            ) &&
            checkStep("Init publisher", driver.initPublisher(context)) &&
            checkStep(
                "Set Video System State",
                setState(VideoState.PREPARING_ARCHIVE)
            ) &&
            checkStep(
                "Check credentials",
                CredentialsSequence(context, driver).checkCredentials()
            ) &&
            checkStep(
                "Connecting if connection missing",
                driver.isConnected() || driver.awaitSessionConnect()
            ) &&
            checkStep(
                "Create archive",
                CreateArchiveSequence(context, driver).createArchive()
            ) &&
            checkStep(
                "Setting state to archive ready",
                setState(VideoState.ARCHIVE_READY)
            ) && checkStep(
            "Publish",
            PublishSequence().attach(context, driver).execute()
        )).also {
            // Runs whether the chain passed or failed. A false step or a stopping state asks the
            // state machine for STOPPING_VIDEO, and the chain's boolean is still returned.
            if (shouldAbort()) {
                stop()
            }
        }
    }
}
