/*
 * Carries four mutable boolean flags: two are set at construction, and two start false and can be
 * set afterwards.
 */
package com.belrorix.android.apis.model.location

/**
 * Pass overrides to location readout.
 */
class LocationPolicyOverrideRules(
    var isIgnorePolicy: Boolean,
    var isSendMinorChanges: Boolean
) {
    var ignoreTimeStampThreshold = false
    var isForceCurrentLocation = false

    /**
     * The labels use tildes and short names rather than the property names.
     */
    override fun toString(): String {
        return "(~policy~=${isIgnorePolicy}, ~minor~=${isSendMinorChanges}, " +
                "~fixed~=${isForceCurrentLocation}, ~TsThreshold~=${ignoreTimeStampThreshold})"
    }
}
