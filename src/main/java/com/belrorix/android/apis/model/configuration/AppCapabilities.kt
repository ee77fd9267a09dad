/*
 * Declares the client's feature flags as power-of-two bits and combines a chosen subset into one
 * integer mask. The mask is sent to the backend as the user's capabilities and can be queried
 * locally with hasCapability.
 */
package com.belrorix.android.apis.model.configuration

object AppCapabilities {
    /**
     * 1 + 8 + 32 + 2 + 128 gives 171; SupportActiveReporterDashboard (4) is left out.
     */
    val supportedCapabilities: Int = maskOf(
        Capabilities.SupportUserWaitingTimeIsOver,
        Capabilities.SupportPushForAssignUnassignUnit,
        Capabilities.SupportQuotas,
        Capabilities.SupportServerSosOnSlaIsOver,
        Capabilities.SupportPushV2,
    )

    // Combines the capability bits into a single mask
    private fun maskOf(vararg capabilities: Capabilities): Int {
        var mask = 0
        for (capability in capabilities) {
            mask = mask or capability.maskVal
        }
        return mask
    }

    enum class Capabilities(val maskVal: Int) {
        SupportUserWaitingTimeIsOver(1),
        SupportServerSosOnSlaIsOver(2),
        SupportActiveReporterDashboard(4),
        SupportPushForAssignUnassignUnit(8),
        SupportQuotas(32),
        SupportPushV2(128),
    }

    fun hasCapability(capability: Capabilities) : Boolean {
        // The check tests a single bit. For example, SupportQuotas gives 32 and 171 = 32, so it is
        // true, while SupportActiveReporterDashboard gives 4 and 171 = 0, so it is false.
        return (capability.maskVal and supportedCapabilities) != 0
    }
}
