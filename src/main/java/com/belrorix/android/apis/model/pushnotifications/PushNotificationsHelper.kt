/*
 * Schedules and cancels server-side wakeup calls by posting JSON bodies to the MobileApp wakeup
 * endpoints through HttpTransceiver. requestWakeupCall turns a target date into a non-negative
 * delay, embeds a serialized WakeupCallMessage as the wakeup text and posts on the calling thread,
 * returning the transport result. cancelWakeupCall builds its body immediately but posts from a
 * JobManager job, then reports success or failure through onFinish. shutdown issues a cancel with
 * no external id and swallows any exception.
 */
package com.belrorix.android.apis.model.pushnotifications

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpRc
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.toNfUrl
import com.belrorix.android.apis.utils.threading.JobManager
import time.Clock
import java.util.Date
import json.JsonObjectBuilder

class PushNotificationsHelper private constructor() {

    companion object {
        fun shutdown() {
            try {
                cancelWakeupCall(null)
            } catch (e: Exception) {
            }
        }

        fun buildMessage(message: String): WakeupCallMessage {
            return WakeupCallMessage().setMsg(message)
        }

        fun cancelWakeupCall(incidentExternalId: String?, onFinish: (Boolean) -> Unit = {}) {
            val data = JsonObjectBuilder("MobileUserId" to ConfigurationStore.getInstance().userId)
            // A null id and an empty id both give length 0 through the elvis, so the external id
            // field is added only when it has at least one character.
            if (incidentExternalId?.length ?: 0 > 0) {
                data.putAll("MobileUsersPushRequestExternalId" to incidentExternalId)
            }

            JobManager.submit {
                val rc = HttpTransceiver()
                        .post("MobileApp/DeleteWakeupCall/json/#org/#org".toNfUrl(), data.toString())
                        .asHttpRc
                // Maps the transport result to a boolean; onFinish is invoked from inside the
                // submitted job.
                val yes = when (rc) {
                    is HttpRc.Success -> true
                    is HttpRc.Failure -> false
                }
                onFinish(yes)
            }
        }

        fun requestWakeupCall(toWhen: Date?, data: WakeupCallMessage, pushHandle: String): HttpRetcode {
            // A null date passes 0L to secondsUntil, and any negative result is clamped to 0, so
            // the delay sent is never below zero.
            val delayInSeconds = Clock.secondsUntil(toWhen?.time ?: 0L).coerceAtLeast(0L)
            val userId = ConfigurationStore.getInstance().userIdAndOrgId()

            val burden = JsonObjectBuilder(
                    "MobileUserId" to userId.userId,
                    "DelayInSeconds" to delayInSeconds,
                    "WakeupText" to data.toJsonBuilder().toString()
            )
            if (pushHandle.length > 0) {
                burden.putStringOptional("MobileUsersPushRequestExternalId", pushHandle)
            }

            // Unlike cancelWakeupCall, this post runs on the caller's thread.
            return HttpTransceiver()
                    .post(UriComposer().appendPath("MobileApp/UpsertWakeupCall/json/#org/#org").toString(), burden.toString())
        }

    }

}
