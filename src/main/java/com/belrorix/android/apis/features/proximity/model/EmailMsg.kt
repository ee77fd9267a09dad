/*
 * Carries one email request for a user, with optional asset and incident fields, and renders it as
 * a single key=value string that ProximityRepo passes as worker input.
 */
package com.belrorix.android.apis.features.proximity.model

data class EmailMsg(
    val userId: Long,
    val address: String,
    val subject: String,
    val body: String,
    val addAssetAction: Boolean? = false,
    val addAssetId: Int? = 0,
    val incidentId: Int? = 0
) {
    companion object {
        const val PROP_USER_ID = "UserId"
        const val PROP_ADDRESS = "EmailAddress"
        const val PROP_SUBJECT = "Subject"
        const val PROP_BODY = "EmailBody"
        const val PROP_ACTION = "AddAssetAction"
        const val PROP_ASSET_ID = "AssetId"
        const val PROP_INCIDENT_ID = "IncidentId"
    }

    /**
     * Joins the pairs with & in a fixed order; null optional values appear as the text null.
     */
    override fun toString(): String {
        return "$PROP_USER_ID=$userId&$PROP_ADDRESS=$address&$PROP_SUBJECT=$subject&$PROP_BODY=$body&$PROP_ACTION=$addAssetAction&$PROP_ASSET_ID=$addAssetId&$PROP_INCIDENT_ID=$incidentId"
    }
}
