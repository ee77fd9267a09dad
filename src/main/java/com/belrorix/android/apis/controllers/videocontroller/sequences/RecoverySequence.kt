/*
 * Repairs video after a failure by escalating through credentials, session connection and archive
 * according to a prognosis. Each stage runs only when the earlier ones succeeded.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import android.content.Context
import com.belrorix.android.apis.controllers.videocontroller.VideoDriver
import com.belrorix.android.apis.controllers.videocontroller.VideoException.Prognosis
import com.belrorix.android.apis.model.configuration.ConfigurationStore

internal class RecoverySequence(
    prognosis: Prognosis,
    context: Context,
    driver: VideoDriver
) : DriverSequence(
    context,
    driver
) {
    private val prognosis = prognosis

    override fun execute(): Boolean {
        // NON_RECOVERABLE ends with no driver calls. Any prognosis not named below runs no stage
        // and returns the true from resetOk.
        if (prognosis === Prognosis.NON_RECOVERABLE) {
            return false
        }

        // flag is changed if any of theses steps fail
        var success = resetOk()

        // credentials

        val needCredentials = success && prognosis === Prognosis.RECOVERABLE_BY_FULL_RESTART

        // RECOVERABLE_BY_FULL_RESTART enables every stage, because fetching credentials here
        // forces the reconnect and, through it, the archive. RECONNECTION starts at the connect
        // stage, and REPEATING_ARCHIVE only recreates the archive.
        if (needCredentials) {
            val userId = ConfigurationStore.getInstance().userId
            success = checkStep(
                "Getting credentials and token",
                driver.fetchSessionCredentials(userId).isSuccess
            )
        }

        // (re)connect to session

        val needConnection = success && (
            needCredentials ||
                prognosis === Prognosis.RECOVERABLE_BY_RECONNECTION
            )

        if (needConnection) {
            driver.disconnect()
            success = checkStep("Connecting to session", driver.awaitSessionConnect())
        }

        // create archive

        val needArchive = success && (
            needConnection ||
                prognosis === Prognosis.RECOVERABLE_BY_REPEATING_ARCHIVE
            )

        if (needArchive) {
            // The old archive is stopped before a new one starts. An exception from either call
            // becomes a false result instead of propagating.
            try {
                driver.stopArchive()
                success = checkStep("Creating archive", driver.startArchive())
            } catch (exception: Exception) {
                success = false
            }
        }

        return success
    }

}
