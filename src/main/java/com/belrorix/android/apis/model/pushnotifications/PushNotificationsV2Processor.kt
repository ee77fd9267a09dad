/*
 * Routes each PNGenPayload to a handler picked by its subtype and passes it the payload.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.content.Context
import com.belrorix.android.apis.model.pushnotifications.pushhandlers.CollectivePushHandler
import com.belrorix.android.apis.model.pushnotifications.pushhandlers.PolicyPushHandler
import com.belrorix.android.apis.model.pushnotifications.pushhandlers.SpecificPushHandler
import com.belrorix.android.apis.model.pushnotifications.pushhandlers.UnitPushHandlers

object PushNotificationsV2Processor {
    fun process(context: Context, data: PNGenPayload) {
        // The when has no else branch yet is used as a value, so every PNGenPayload subtype must
        // be listed; a new subtype will not compile here until it is mapped. A fresh handler is
        // built for each push.
        val worker: SpecificPushHandler = when (data) {
            is PNGenPayload.RemovedFromUnit -> UnitPushHandlers(context)
            is PNGenPayload.AssignedToUnit -> UnitPushHandlers(context)

            is PNGenPayload.RemovedPolicy -> PolicyPushHandler(context)
            is PNGenPayload.AssignedPolicy -> PolicyPushHandler(context)

            is PNGenPayload.CollectiveMessage -> CollectivePushHandler(context)
        }

        worker.handlePush(data)
    }
}
