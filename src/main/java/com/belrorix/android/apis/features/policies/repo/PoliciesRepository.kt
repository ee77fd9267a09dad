/*
 * Holds the user's policy list and a map of full policies in memory and persists both to a
 * JsonFiles store named "Policies", one collection per DbCollection name. load replaces both
 * values with the stored ones, using empty values when none are stored, and returns this for
 * chaining. save writes both back, and cleanup empties memory and the store. Field changes stay in
 * memory until save runs.
 */
package com.belrorix.android.apis.features.policies.repo

import android.content.Context
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.policies.model.PolicyListPayload
import com.belrorix.android.apis.model.storage.JsonFiles

class PoliciesRepository(context: Context) {
    enum class DbCollection { PolicyBrief, GlobalPolicies }

    private val policyDatabase: JsonFiles = JsonFiles(context, "Policies")
    var userPolicies  = PolicyListPayload.EMPTY
    /**
     * Insertion ordered; load keeps that, since toMutableMap also builds a LinkedHashMap.
     */
    var policiesCache : MutableMap<String, PolicyFullItem> = LinkedHashMap()
        private set

    fun cleanup() {
        userPolicies   = PolicyListPayload.EMPTY
        policyDatabase.cleanup()
        policiesCache = LinkedHashMap()
    }

    fun load(): PoliciesRepository {
        userPolicies  = policyDatabase.getOrNull(DbCollection.PolicyBrief.name, PolicyListPayload::class.java) ?: PolicyListPayload.EMPTY
        policiesCache = policyDatabase.getOrNull(DbCollection.GlobalPolicies.name, PoliciesPayload::class.java)?.policies?.toMutableMap() ?: LinkedHashMap()
        return this
    }

    fun save() {
        policyDatabase.put(DbCollection.PolicyBrief.name, userPolicies)
        policyDatabase.put(DbCollection.GlobalPolicies.name, PoliciesPayload(policiesCache))
    }

    /**
     * Wraps the map so it is stored and read back as one object under GlobalPolicies.
     */
    class PoliciesPayload(val policies : Map<String, PolicyFullItem>)
}
