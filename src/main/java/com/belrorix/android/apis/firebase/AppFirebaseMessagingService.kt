/*
 * Receives Firebase push messages, acknowledges them, filters them and hands them to ShellService
 * as an "OnPushNotification" operation. onMessageReceived first sends an acknowledgement for any
 * "pushAckId" on a background coroutine. It then drops panic-alert operations while a panic is
 * active, and passes everything else to handleMessage. handleMessage picks the legacy or new
 * format from the message keys and sends event, PTT and raw-bundle messages down their own paths.
 * It stamps regular notifications with the configured user and org, drops any meant for another
 * user or org or already marked received, and then starts the operation. onNewToken stores
 * refreshed tokens unless a logout is in progress.
 */
package com.belrorix.android.apis.firebase

import androidx.annotation.Keep
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.pushnotifications.HandledPidManager
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNDataRawBundle
import com.belrorix.android.apis.model.pushnotifications.PTTPNData
import com.belrorix.android.apis.model.pushnotifications.PushNotificationParser
import com.belrorix.android.apis.model.pushnotifications.PushSupport
import com.belrorix.android.apis.model.pushnotifications.VerbosePNData
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import firebase.AppFirebaseRepo
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import time.Clock

class AppFirebaseMessagingService : FirebaseMessagingService(), KoinComponent {

    /**
     * Koin resolves this on first access; it only receives tokens from onNewToken.
     */
    private val tokenService: AppFirebaseRepo by inject()

    private val pendingMessages = ConcurrentLinkedQueue<RemoteMessage>()

    private var messageInProgress = AtomicBoolean(false)

    /**
     * Built on the first acknowledgement, so Retrofit and the base URL are only set up once a
     * message actually carries "pushAckId".
     */
    private val ackService: AckApi by lazy { createAckService() }

    companion object {
        /**
         * The trailing "/" is appended because Retrofit rejects a base URL that does not end in a
         * slash, and relative paths such as "Ack/Set/..." resolve against it.
         */
        private fun createAckService(): AckApi {
            val gson = GsonBuilder()
                .create()
            val gsonFactory = GsonConverterFactory.create(gson)
            return Retrofit
                .Builder()
                .addConverterFactory(gsonFactory)
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(AckApi::class.java)
        }
    }


    @Suppress("HasPlatformType")
    @Keep
    private fun resolvePushSupport(
        msgData: Map<String, String>,
    ): PushSupport {
        return when {
            // Either key alone marks legacy: {"oid":"5"} gives PUSH_LEGACY, while {"message":"x"}
            // gives PUSH_NEW; the parser below is built with this mode.
            msgData.containsKey("payload_v1") || msgData.containsKey("oid") -> PushSupport.PUSH_LEGACY
            else -> PushSupport.PUSH_NEW
        }
    }

    private fun acknowledgeMessage(msgData: Map<String, String>) {
        // Without "pushAckId" nothing is sent; runCatching swallows network and conversion
        // exceptions so a failed ack never reaches the messaging thread.
        val ackId = msgData["pushAckId"]
        ackId?.let {
            GlobalScope.launch(Dispatchers.IO) {
                runCatching {
                    ackService.acknowledge(
                        HttpTransceiver.authorizationAttributes,
                        ConfigurationStore.getInstance().orgId,
                        AckPayloadRequest(ackId),
                    )
                }
            }
        }
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        messageInProgress.set(true)

        var currentThreadPushSupport: PushSupport
        currentThreadPushSupport = resolvePushSupport(remoteMessage.data)

        logMessage(remoteMessage, currentThreadPushSupport)

        // Messages carrying both "event" and "data" keys take the event path
        val dataKeys = remoteMessage.data.keys
        if (
            dataKeys.contains("event") &&
            dataKeys.contains("data")
        ) {
            // Event messages return here, so none of the parsing, user filtering or pid
            // deduplication below applies to them.
            handleEventMessage(remoteMessage, currentThreadPushSupport)
            return
        }

        val data: Map<String, String> = remoteMessage.data
        // PTT and raw-bundle results are dispatched exactly as parsed, skipping the user/org check
        // and deduplication that regular notifications get.
        val pn = PushNotificationParser(currentThreadPushSupport).parse(remoteMessage)
        when (pn) {
            is PTTPNData -> {
                handlePttData(pn, currentThreadPushSupport)
                return
            }
            is PNDataRawBundle -> {
                handleRawBundle(pn, currentThreadPushSupport)
                return
            }
            else -> null
        }

        /*
        Regular message handling
        */

        val snapData: PNData =
            if (pn !is PNData) {
                PNData(currentThreadPushSupport)
            } else {
                // Only valid notifications are stamped with the current user and org; a pid of 0
                // or less is replaced with Clock.nextId(), so every stamped notification has a
                // positive pid for deduplication.
                if (pn.isValid()) {
                    pn.userId = ConfigurationStore.getInstance().userId
                    pn.orgId = ConfigurationStore.getInstance().orgId
                    pn.pid =
                        if (pn.pid > 0) pn.pid else Clock.nextId()
                }

                // An invalid notification is reparsed from the "SNAP" string, or "message" if SNAP
                // is absent; with neither, an empty PNData follows, and the reparsed result is not
                // stamped with user or org.
                pn.takeIf { pn.isValid() }
                    ?: (data["SNAP"] ?: data["message"])?.let {
                        PushNotificationParser(
                            currentThreadPushSupport
                        ).parse(it)
                    }
                    ?: PNData(currentThreadPushSupport)
            }

        // Runs before the user/org check, so the origin id is saved even for notifications dropped
        // below.
        storeLastOriginId(snapData)

        snapData.isValid()

        remoteMessage.messageId
        val currentUserId = ConfigurationStore.getInstance()
        // Notifications for a different org or user are discarded silently.
        if ((snapData.orgId != currentUserId.orgId || snapData.userId != currentUserId.userId)) return


        val (pid, testId) = snapData.run { pid to testId }
        // pid takes priority over testId; when neither is positive the notification is always
        // dispatched, otherwise a false result from HandledPidManager stops it.
        val markedAsReceived = when {
            pid > 0L -> HandledPidManager.getInstance().markReceivedPid(pid)
            testId > 0L -> HandledPidManager.getInstance().markReceivedTestId(testId)
            else -> true
        }
        if (markedAsReceived.not()) return

        val isDeferredReporting = snapData is VerbosePNData
        // Uses the same operation name as the PTT and raw-bundle paths, so ShellService receives
        // every kind of push under one entry point.
        ShellService.startOperation(this, "OnPushNotification", snapData.toBundle())
    }

    private fun logMessage(
        remoteMessage: RemoteMessage,
        currentThreadPushSupport: PushSupport
    ) {
        remoteMessage.data.entries.apply {
            var resultString = "Push[$currentThreadPushSupport]]:"
            forEach {
                resultString += "\n${it.key} -> ${it.value}"
            }
        }
    }

    private fun storeLastOriginId(snapData: PNData) {
        // Values of -1 or lower are never stored; 0 and above overwrite the previous value as a
        // string.
        if (snapData.slaIncidentId > -1) {
            SPrefs(this).set("last_origin_id_key", snapData.slaIncidentId.toString())
        }
    }

    private fun handleRawBundle(bundle: PNDataRawBundle, currentThreadPushSupport: PushSupport) {
        ShellService.startOperation(this, "OnPushNotification", bundle.bundle)
    }

    private fun handlePttData(
        pttData: PTTPNData,
        currentThreadPushSupport: PushSupport
    ) {
        ShellService.startOperation(this, "OnPushNotification", pttData.toBundle())
    }

    private fun handleEventMessage(
        remoteMessage: RemoteMessage,
        currentThreadPushSupport: PushSupport
    ) {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val remoteMessageData = remoteMessage.data
        // The ack is sent before any filtering, so even messages dropped during a panic are
        // acknowledged.
        acknowledgeMessage(remoteMessageData)

        // A null PanicModel is treated as not in panic.
        val isInPanic =
            PanicModel.getInstance(this)?.isInPanic() ?: false

        val containsPanicAlertOpId =
            remoteMessage.data.contains("operationId") &&
                (remoteMessage.data["operationId"]?.contains("170") ?: false)

        // A message is dropped only when both conditions hold.
        if (containsPanicAlertOpId.and(isInPanic)) {
            return
        }

        handleMessage(remoteMessage)
    }

    override fun onNewToken(token: String) {
        // While logout is active the token is neither passed to the superclass nor saved.
        if (LifeCycleShell.isLogoutActive.not()) {
            super.onNewToken(token)
            tokenService.saveFcmToken(token)
        }
    }

    /**
     * Gson serializes the body as {"AckId": "<id>"}.
     */
    data class AckPayloadRequest(
        @SerializedName("AckId")
        private val ackId: String,
    )

    /**
     * Both {org} placeholders take the same orgId: org 42 gives "Ack/Set/json/42/42". Returning
     * Response<Unit> means an HTTP error status does not throw.
     */
    interface AckApi {
        @Suppress("EmptyFunctionBlock")
        @POST("Ack/Set/json/{org}/{org}")
        suspend fun acknowledge(
            @Header("Authorization") key: String,
            @Path("org") orgId: Long,
            @Body
            ackPayload: AckPayloadRequest,
        ): Response<Unit>
    }
}
