/*
 * Wraps a FullPolicy and exposes read-only views of it for callers. policyDesc keeps the item only
 * when it is Valid and passes isValid, and the accessor methods read through it. The list of
 * update types to report is mapped into UserUpdates.UserUpdate entries once, when the object is
 * built.
 */
package com.belrorix.android.apis.features.policies.model

import com.belrorix.android.apis.features.updates.model.UserUpdates

data class PolicyDetails(
    val fullPolicy: FullPolicy
) {
    val policyDesc: PolicyFullItem? =
        (fullPolicy as? FullPolicy.Valid)?.policyItem?.let { if (it.isValid()) it else null }
    /**
     * Unlike policyDesc, this skips the isValid check, so an invalid but downloaded policy still
     * supplies its update types. A null allowText maps to false, and categoryDesc is always null.
     */
    val userUpdatesTypesToReport = (fullPolicy as? FullPolicy.Valid)?.policyItem?.userUpdatesTypesToReport
        .orEmpty()
        .map { PolicyUserUpdateType ->
            UserUpdates.UserUpdate(
                id = PolicyUserUpdateType.dynamicStatusId,
                name = PolicyUserUpdateType.statusDesc,
                iconUrl = PolicyUserUpdateType.iconUrl,
                allowText = PolicyUserUpdateType.allowText ?: false,
                sendLocation = PolicyUserUpdateType.sendLocation,
                statusActionAsInt = PolicyUserUpdateType.statusActionAsInt,
                templateId = PolicyUserUpdateType.templateId,
                categoryDesc = null

            )
        }


    fun getAccessControl(): String? {
        return policyDesc
            ?.policyDetails
            ?.accessControl
            ?.name
    }

    /**
     * Returns the enum constant names, or null when there is no valid policy or the item has no
     * accessControls list.
     */
    fun getAccessControls(): List<String>? {
        return policyDesc
                ?.policyDetails
                ?.accessControls
                ?.map { accessControlEnum ->
                        accessControlEnum.name
                }
    }

    /**
     * A blank or whitespace-only string is reported as null, the same as a missing one.
     */
    fun getPrivileges(): String? {
        return policyDesc
                ?.policyDetails
                ?.privileges
                ?.let { if (it.isBlank()) null else it }
    }

    fun getRestrictions(): String? {
        return policyDesc
                ?.policyDetails
                ?.restrictions
                ?.let { if (it.isBlank()) null else it }
    }
}
