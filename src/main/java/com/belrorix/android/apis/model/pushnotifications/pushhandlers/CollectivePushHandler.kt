/*
 * Turns a collective-message push into a sounded HTML notification and ignores every other payload
 * type. handlePush filters by type. postInformativeNotification then hands the payload to the
 * registrar from SpecificPushHandler, and inside launchUI it plays the alert sound and shows the
 * notification.
 */
package com.belrorix.android.apis.model.pushnotifications.pushhandlers

import android.content.Context
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.utils.coroutines.launchUI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings

class CollectivePushHandler(context: Context) : SpecificPushHandler(context), KoinComponent {
    private val notificationWrapper : NotificationsWrapper by inject()

    // region MESSAGING
    private fun postInformativeNotification(data: PNGenPayload.CollectiveMessage) {
        callPushRegistrar(data)
        launchUI {
            AlertModel.instance.ding(AlertSoundType.INCIDENT_CLOSED)
            // A missing title or body falls back to the asset-in-incident resource strings, so the
            // notification always has text. The same title resource id is also passed to
            // showHtmlNotification.
            val title = data.title() ?: ResourceStrings.getString(context, R.string.assetInIncident)
            val content = data.content() ?: ResourceStrings.getString(context, R.string.assetInIncidentContent)
            notificationWrapper.showHtmlNotification(title, content, R.string.assetInIncident)
        }
    }
    // endregion

    override fun handlePush(data: PNGenPayload) {
        if (data is PNGenPayload.CollectiveMessage) {
            postInformativeNotification(data)
        }
    }
}
