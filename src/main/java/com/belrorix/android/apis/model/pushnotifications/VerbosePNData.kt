/*
 * Extends PNData with display fields and carries them through Bundle round trips and toString.
 * fromPnData returns an existing VerbosePNData unchanged and wraps anything else.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle

/**
 * Built from an existing PNData, with its pushSupport passed on explicitly.
 */
class VerbosePNData(pnData: PNData) : PNData(
        pnData,
        pushSupport = pnData.pushSupport) {

    var locationDisplayedName: String = ""
    var lastEventComment: String = ""
    var incidentKindName: String? = null
    var description: String? = null

    override fun toBundle(): Bundle {
        val b = super.toBundle()
        b.putString("locationDisplayedName", locationDisplayedName)
        b.putString("lastEventComment", lastEventComment)

        // Local copies let the mutable properties be smart-cast; null fields are left out of the
        // bundle entirely.
        val igm = incidentKindName
        if (igm != null) {
            // incidentKindName travels under the key "missionTitle", which fromBundle reads back.
            b.putString("missionTitle", igm)
        }
        val desc = description
        if (desc != null) {
            b.putString("description", desc)
        }
        return b
    }

    override fun toString(): String {
        return super.toString() + " \n" +
                "locationDisplayedName=" + locationDisplayedName + "; \n" +
                "lastEventComment=" + lastEventComment + "; \n" +
                "incidentKindName=" + incidentKindName + "; \n" +
                "description=" + description
    }

    override fun fromBundle(bundle: Bundle): VerbosePNData {
        super.fromBundle(bundle)
        // Falls back to "taskDescription" and then to an empty string when "locationDisplayedName"
        // is absent.
        locationDisplayedName = bundle.getString("locationDisplayedName", bundle.getString("taskDescription", ""))
        lastEventComment = bundle.getString("lastEventComment", "")
        // Missing keys give "" rather than null, so a null field that toBundle skipped comes back
        // as an empty string.
        incidentKindName = bundle.getString("missionTitle", "")
        description = bundle.getString("description", "")
        return this
    }

    companion object {
        fun fromPnData(pnData: PNData): VerbosePNData {
            return (pnData as? VerbosePNData) ?: VerbosePNData(pnData)
        }

    }
}
