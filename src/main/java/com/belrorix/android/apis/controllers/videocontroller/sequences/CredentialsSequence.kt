/*
 * Makes sure session credentials exist, asking the driver to fetch them for the stored user only
 * when it holds no session ids yet.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import android.content.Context
import com.belrorix.android.apis.controllers.videocontroller.VideoDriver
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpRetcode

internal class CredentialsSequence(
    context: Context,
    driver: VideoDriver
) : DriverSequence(
    context,
    driver
) {
    override fun execute(): Boolean {
        return checkCredentials()
    }

    /**
     * Returns true at once when ids are present. Otherwise success follows the fetch's HTTP
     * result, and a failed fetch marks the sequence not ok.
     */
    fun checkCredentials(): Boolean {
        return driver.hasSessionIds() || checkStep(
            "Requesting session & token",
            if (requestCredentials().isSuccess) true else false
        )
    }

    private fun requestCredentials(): HttpRetcode =
        driver.fetchSessionCredentials(ConfigurationStore.getInstance().userId)
}
