/*
 * Reacts to a wake-up callback by reading a reason id from the bundle and applying the matching
 * preparedness or location change.
 */
package com.belrorix.android.apis.model.mobile_user_state

import android.content.Context
import android.os.Bundle

import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.systemstate.SystemState

class MusWakingHandle : ShellService.WakeyWakeyListener {
    override fun wakeyWakey(context: Context, bundle: Bundle) {
        // A missing reason stops here, and an unknown reason matches no branch and does nothing.
        val reason = bundle.getString("ReasonId") ?: return
        val model = MusScreensModel.getInstance(context)

        when (reason) {
            "SetToOnline" -> {
                SystemState.getInstance()
                    .setPreparednessLevel(SystemState.PreparednessLevel.ONLINE)
            }

            "SetToActiveLocation" -> {
                // Active reporting first clears the fixed location and resets the return time to
                // -1, then sets the report type.
                model.clearFixedLocation(false)
                model.returnFromFixedTime = -1L
                model.setLocationReportType(MusScreensModel.LocationReportType.ACTIVE)
            }
        }
    }
}
