/*
 * Forwards policy pushes to the injected PolicyRepo: a removal is reported with no arguments, an
 * assignment is reported with its policy id, and any other payload is dropped.
 */
package com.belrorix.android.apis.model.pushnotifications.pushhandlers

import android.content.Context
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PolicyPushHandler(context: Context) : SpecificPushHandler(context), KoinComponent {

    private val policyRepo: PolicyRepo by inject()

    /**
     * This handler neither calls the registrar nor posts a notification; it only reports to the
     * repository.
     */
    override fun handlePush(data: PNGenPayload) {
        if (data is PNGenPayload.RemovedPolicy) {
            policyRepo.onReportedRemovedPolicyFromPush()
        } else if (data is PNGenPayload.AssignedPolicy) {
            policyRepo.onReportedPolicyFromPush(data.policyId)
        }
    }
}
