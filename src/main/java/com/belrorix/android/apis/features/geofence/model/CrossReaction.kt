/*
 * Pairs a rule name with a policy's geofence crossing actions, with one subtype for each crossing
 * direction: exit or entry.
 */
package com.belrorix.android.apis.features.geofence.model

import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import java.io.Serializable

/**
 * Sealed, so a when over ExitRule and EntryRule needs no else branch.
 */
sealed class CrossReaction(
    val name: String,
    val geofenceCrossingActions: PolicyFullItem.GeofenceCrossingActions
) : Serializable {

    class ExitRule(
        name: String,
        geofenceCrossingActions: PolicyFullItem.GeofenceCrossingActions
    ) : CrossReaction(name, geofenceCrossingActions)

    class EntryRule(
        name: String,
        geofenceCrossingActions: PolicyFullItem.GeofenceCrossingActions
    ) : CrossReaction(name, geofenceCrossingActions)
}
