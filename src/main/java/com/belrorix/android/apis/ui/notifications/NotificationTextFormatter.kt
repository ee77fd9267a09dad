package com.belrorix.android.apis.ui.notifications

import android.content.Context
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.Query3ForIncident
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.VerbosePNData
import strings.ResourceStrings

/**
 * The words of incident, unit and collective-message notices and popups.
 */
class NotificationTextFormatter(private val context: Context) {

    data class Texts(val title: String, val body: String)

    private fun str(id: Int, vararg args: Any?) = ResourceStrings.getString(context, id, *args)

    /** The incident kind (or the app name) with the incident's number. */
    fun buildVerboseTitle(data: VerbosePNData): String {
        val kind = data.incidentKindName?.takeIf { it.isNotBlank() } ?: str(R.string.app_name)
        val incidentId = if (data.slaIncidentId == -1L) data.incidentId else data.slaIncidentId
        return str(R.string.incidentTitleFormat, kind, incidentId)
    }

    /** What changed in the incident, from the push's update type. */
    fun buildDescription(data: PNData): String =
        context.resources.getStringArray(R.array.incidentUpdateTypes).getOrNull(data.updateType.ordinal)
            ?: str(R.string.incidentUpdated)

    /** A location push names the new place when the incident query has it; others tell what changed. */
    fun buildUpdateText(pnData: PNData, queryData: Query3ForIncident?): String {
        val place = queryData?.locationDisplayName
        return if (pnData.operationId == CommonConsts.MmisCodes.MISSION_LOCATION_UPDATE && !place.isNullOrBlank()) place else buildDescription(pnData)
    }

    fun buildAssignedToUnit(unit: PNGenPayload.AssignedToUnit) =
        Texts(str(R.string.unit), str(R.string.assignedToUnitX, unit.unitName.orEmpty()))

    fun buildRemovedFromUnit(unit: PNGenPayload.RemovedFromUnit) =
        Texts(str(R.string.push_remove_user_from_unit_title), str(R.string.removedFromUnitX, unit.unitName.orEmpty()))

    fun buildCollectiveMessage(message: PNGenPayload.CollectiveMessage) =
        Texts(message.title() ?: str(R.string.app_name), message.content().orEmpty())
}
