/*
 * Keeps the unit membership held in user details in step with unit pushes and tells the user about
 * changes. handlePush maps the payload to a UnitData and returns early when it matches what
 * ConfigurationStore already holds. Otherwise it writes the new values, saves the details, and
 * calls the registrar. For assign or remove payloads it then sounds an alert and shows a message.
 */
package com.belrorix.android.apis.model.pushnotifications.pushhandlers

import android.content.Context
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.ui.notifications.NotificationTextFormatter
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.utils.coroutines.launchUI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UnitPushHandlers(context: Context) : SpecificPushHandler(context), KoinComponent {
    private val notificationsWrapper by inject<NotificationsWrapper>()

    override fun handlePush(data: PNGenPayload) {
        val userDetails = ConfigurationStore.getInstance().userDetails
        val isRemovedFromUnit = (data is PNGenPayload.RemovedFromUnit)

        // A removal and any other payload both map to the cleared values (-1, -1, empty name). An
        // assignment with missing fields fills only those fields with the same values.
        val newUnitData = when (data) {
            is PNGenPayload.AssignedToUnit -> UnitData(
                id = data.unitId ?: -1L,
                userId = data.unitUserId ?: -1L,
                name = data.unitName ?: ""
            )
            is PNGenPayload.RemovedFromUnit -> UnitData(
                id = -1, userId = -1, name = ""
            )
            else -> UnitData(id = -1, userId = -1, name = "")
        }

        // Unit data has not changed
        if (newUnitData.equivalentTo(userDetails.unitId, userDetails.unitUserId, userDetails.unitName)) {
            return
        }

        userDetails.run {
            unitId = newUnitData.id
            unitUserId = newUnitData.userId
            unitName = newUnitData.name
        }

        // The details are saved and the registrar is called only after the early return, so
        // neither step runs for a push that changes nothing.
        ConfigurationStore.getInstance().setUserDetails(context, userDetails, andStore = true)

        callPushRegistrar(data)

        // Payloads that are neither assign nor remove reach this point with the details already
        // cleared and saved and the registrar already called. They then return without a
        // notification.
        val texts = if (data is PNGenPayload.AssignedToUnit) {
            NotificationTextFormatter(context).buildAssignedToUnit(data)
        } else if (isRemovedFromUnit) {
            NotificationTextFormatter(context).buildRemovedFromUnit(data)
        } else return

        val title = texts.title
        val content = texts.body

        launchUI {
            AlertModel.instance.ding(AlertSoundType.INCIDENT_CLOSED)
            notificationsWrapper.showMessage(title, content)
        }
    }

    data class UnitData(
        val id: Long,
        val userId: Long,
        val name: String
    ) {
        /**
         * Null stored values never match, so the update always runs for them. Names are compared
         * with ==, so a stored null name differs from an empty one. For example, stored (5, 7,
         * "A") checked against an assignment of 5, 7, "A" returns true and handlePush stops.
         */
        fun equivalentTo(id: Long?, userId: Long?, name: String?): Boolean {
            return id != null && this.id == id && userId != null && this.userId == userId && this.name == name
        }
    }

}
