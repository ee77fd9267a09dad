/*
 * Obtains the device's Firebase Cloud Messaging token, registers it with the backend, then asks
 * for a test push. suspendedSend fetches a fresh token or falls back to a saved one, and builds an
 * upsert payload. It sends that payload through an aggregator transaction when one is given.
 * Otherwise, or when the transaction fails, it uses a retried direct POST whose failures are
 * queued to a background worker. All network work runs on one shared single-pool ManagedScope in
 * the companion, which shutdown cancels before deleting the token and the Firebase installation.
 */
package com.belrorix.android.apis.model.pushnotifications.firebase

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsHelper
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.controlflow.Retry
import com.belrorix.android.apis.utils.coroutines.resumeAndCaptureError
import com.belrorix.android.apis.utils.jobschedwrapper.UpsertUserWorker
import com.belrorix.android.apis.utils.sequencers.Sequencer
import app.coroutines.ManagedScope
import json.JsonObjectBuilder
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.delay
import org.json.JSONObject

class FirebaseManager(val context: Context) {
    /**
     * Captured once at construction, so the instance keeps this answer; updateNewTokenToServer
     * instead checks canCommunicateNow at call time.
     */
    private val canCommunicate = IncommunicadoManager.canCommunicateOnRoutine(context)

    private fun onFailure(ctx: Continuation<String?>?) {
        ctx?.resumeAndCaptureError(null)
    }

    private fun onSuccess(ctx: Continuation<String?>?, task: Task<String>) {
        ctx?.resumeAndCaptureError(task.result)
    }

    /**
     * Requests a wakeup push carrying the PUSH_WORKS_TEXT message under the PUSH_TEST_REQUEST_ID
     * id on the shared scope; any exception becomes false.
     */
    private suspend fun requestTestPush(context: Context): Boolean {
        return try {
            cor.runInContext {
                PushNotificationsHelper.requestWakeupCall(
                    null,
                    PushNotificationsHelper.buildMessage(PUSH_WORKS_TEXT),
                    PUSH_TEST_REQUEST_ID
                ).isSuccess
            }
        } catch(ce: java.lang.Exception) {
            false
        }
    }

    /**
     * When communication is not allowed, the stored token and its timestamp are removed rather
     * than written.
     */
    private fun saveToken(token: String) {
        if (canCommunicate) {
            Prefs.write(context, "FCM_TOKEN_KEY", token)
            Prefs.write(context, "FCM_TIMESTAMP_KEY", System.currentTimeMillis())
        } else {
            Prefs.clean(context, "FCM_TOKEN_KEY")
            Prefs.clean(context, "FCM_TIMESTAMP_KEY")
        }
    }

    companion object {
        private const val LOG_TAG = "FCMManager"
        private const val JOB_TAG = "FB Manager"

        /**
         * Bit flags: MSGS or INCS gives 1 or 2 = 3, the value sent as the user's PushPolicy, while
         * UpdatePolicy gets MSGS alone.
         */
        private object PushPolicy {
            const val INCS = 2
            const val MSGS = 1
        }

        private const val PUSH_WORKS_TEXT = "PushWorks"
        private const val PUSH_TEST_REQUEST_ID = "TestPush"

        private val cor: ManagedScope by lazy {
            ManagedScope(ManagedScope.newSinglePool("FCMManager"))
        }

        /**
         * Cancels the shared scope first, then runs two steps in order: the token is deleted only
         * if a non-blank one is saved under FCM_TOKEN_KEY, and the installation is deleted in
         * every case.
         */
        fun shutdown(context: Context) {
            cor.cancel()
            Sequencer("Shutdown", "FCMManager").apply {
                enqueue("Unregistering") {
                    if (Prefs.read(context, "FCM_TOKEN_KEY", "").isNotBlank()) {
                        FirebaseMessaging.getInstance().deleteToken()
                    }
                }
                enqueue("Deleting") {
                    FirebaseInstallations.getInstance().delete()
                }
                runAll()
            }
        }

        fun updateNewTokenToServer(context: Context, savedToken: String?) {
            if (IncommunicadoManager.canCommunicateNow(context)) {
                savedToken?.let {
                    FirebaseManager(context).send(null, it)
                }
            } else {
                // Exceptions from deleting the installation are swallowed, so this path does not
                // throw.
                try {
                    FirebaseInstallations.getInstance().delete()
                } catch (ignored: Exception) {}
            }
        }
    }

    /**
     * Returns an error retcode without sending when communication is off. On a failed POST the
     * upsert is queued to UpsertUserWorker and null is returned, which suspendedSend counts as
     * failure.
     */
    internal suspend fun upsertToken(dumpedRequest: String?, url: Uri, payload: JSONObject) : HttpRetcode? {
        if (!canCommunicate) {
            return HttpRetcode(RuntimeException("CanNotCommunicate"))
        }
        val response = cor.runInContext { HttpTransceiver().post(url.toString(), payload.toString()) }
        return if (response.isSuccess) {
            response
        } else {
            UpsertUserWorker.enqueueUpsert(context, url.toString(), payload.toString(), JOB_TAG, dumpedRequest)
            null
        }
    }

    fun send(transaction: UpsertAggregator.JobHandle? = null, savedToken: String? = null) {
        cor.launch { suspendedSend(transaction, savedToken) }
    }

    suspend fun suspendedSend(transaction: UpsertAggregator.JobHandle? = null, savedToken: String? = null): Boolean {
         if (LifeCycleShell.isLogoutActive) {
            return false
        }

        // Losing permission also runs the full shutdown, cancelling the shared scope.
        if (!canCommunicate) {
            shutdown(context)
            return false
        }

        var ctx: Continuation<String?>? = null
        // Bridges the token Task to the coroutine. ctx is cleared after resuming so it is not
        // resumed again through that reference, and a failed task yields null.
        val freshlyMintedToken = suspendCoroutine { cont ->
            ctx = cont
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    onSuccess(ctx, task)
                    ctx = null
                } else {
                    onFailure(ctx)
                    ctx = null
                }
            }
        }
        // A failed fetch falls back to savedToken; if both are null or blank, nothing is sent.
        val effectiveToken = freshlyMintedToken ?: savedToken
        if (effectiveToken.isNullOrBlank())
             return false

        val url = UriComposer().composeUpsertUrlBuilder().build()
        val userData = JsonObjectBuilder().putNumber("UserId", ConfigurationStore.getInstance().userId)
            .putNumber("MethodId", 8)
            .putStringOptional("FcmToken", effectiveToken)
            .putNumber("PushPolicy", PushPolicy.MSGS or PushPolicy.INCS)
        val payload = JsonObjectBuilder()
            .putNumber("UpdatePolicy", PushPolicy.MSGS)
            .putBuilder("User", userData)
            .getJson()
        // Fall back to a retried direct upsert when there is no transaction or the aggregator reported failure
        val serverReply = ( transaction?.let { _ ->
            saveToken(effectiveToken)
            // Suspends until the aggregator reports success or failure after commit; saveToken
            // runs only on this transaction path.
            suspendCoroutine<Boolean> { cont ->
                transaction.addJson(payload).addOnUpsertCallback({ cont.resume(true) }, { cont.resume(false) }, { false }).commit(LOG_TAG)
            }
        } ?: false) || Retry.withResult { upsertToken(effectiveToken, url, payload)?.isSuccess ?: false } == true
        if (!serverReply) {
             return false
        }
        // The test push goes out one second after a successful upsert, and its outcome does not
        // change the true result.
        delay(1_000L)
        requestTestPush(context)
        return true
    }
}
