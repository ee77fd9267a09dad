/*
 * Contract for the policy source: gives the latest policy at once, or fetches one by id in a
 * coroutine, keeps three separate Runnable listener sets for changes, pushed removals and pushed
 * changes, and takes push reports.
 */
package com.belrorix.android.apis.features.policies.repo

import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.policies.model.FullPolicy

interface PolicyRepo : Repo {
    fun last(): FullPolicy
    suspend fun get(policyId : String?): FullPolicy
    fun registerChange(callbackObject: Runnable)
    fun unregisterChange(callbackObject: Runnable)
    fun registerPushRemoved(callbackObject: Runnable)
    fun unregisterPushRemoved(callbackObject: Runnable)
    fun registerPushChanged(callbackObject: Runnable)
    fun unregisterPushChanged(callbackObject: Runnable)
    fun onReportedPolicyFromPush(policyId: String?)
    fun onReportedRemovedPolicyFromPush()
}
