/*
 * Gives each notification operation type the title resource shown for it; several types share a
 * resource, so the resource alone cannot tell which type produced a notification.
 */
package com.belrorix.android.apis.features.notification.model

import androidx.annotation.Keep
import com.belrorix.android.apis.R

/**
 * Representation of the various notification types, each with the string resource used as its notification title.
 */

@Keep
enum class OperationId(val resId : Int) {
    /**
     * Reuses the update-incident title, so it looks the same as
     * OPERATION_ID_NOTIFICATION_UPDATE_INCIDENT.
     */
    OPERATION_ID_NOTIFICATION_AREA_ALERT_STATE_CHANGED(R.string.notification_title_update_incident),
    OPERATION_ID_NOTIFICATION_NEW_INCIDENT(R.string.notification_title_new_incident),
    OPERATION_ID_NOTIFICATION_UPDATE_INCIDENT(R.string.notification_title_update_incident),
    OPERATION_ID_NOTIFICATION_UPDATE_ADDRESS_OF_INCIDENT(R.string.notification_title_update_incident_address),
    OPERATION_ID_NOTIFICATION_CLOSE_INCIDENT(R.string.notification_title_close_incident),
    OPERATION_ID_NOTIFICATION_NEW_MESSAGE(R.string.notification_title_new_message),
    OPERATION_ID_NOTIFICATION_PTT_INVITATION_MESSAGE(R.string.push_ptt_invitation_title),
    /**
     * Reminder and activation share the SLA title; tell them apart by constant, not by resource.
     */
    OPERATION_ID_NOTIFICATION_ESCORT_OR_SLA_REMINDER(R.string.notification_title_sla),
    OPERATION_ID_NOTIFICATION_ESCORT_OR_SLA_ACTIVATION(R.string.notification_title_sla),
    OPERATION_ID_NOTIFICATION_GENERIC_API_UPDATE(R.string.push_remove_user_from_unit_title)
}
