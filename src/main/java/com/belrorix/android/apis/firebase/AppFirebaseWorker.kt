/*
 * A WorkManager job that reports the device's FCM token to the backend through a user-upsert call.
 * doWork decodes a UserUpdateRequest from the "userUpdateBody" input and reads two
 * SharedPreferences entries: the "isNewFcmTokenPreference" flag and the cached
 * "fcmTokenPreference" token. When the flag is set, it sends the cached token. Otherwise it asks
 * FirebaseMessaging for the current token through TaskCompletionListener, caches the token if it
 * changed, and sends it. reportToken clears the flag on success and asks WorkManager to retry on
 * any exception.
 */
package com.belrorix.android.apis.firebase

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import firebase.UserUpdateRequest
import firebase.UserUpdateResponse
import firebase.UserUpsertApi
import kotlin.coroutines.suspendCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppFirebaseWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    private val gson: Gson by inject()

    companion object {
        // Held in the companion object, so one Retrofit client is shared by every worker run and
        // is built on the first reportToken call; the lenient Gson accepts loosely formed JSON
        // responses.
        private val workerApiLazy: Lazy<UserUpsertApi> = lazy {
            createWorkerApi()
        }

        private val api by workerApiLazy

        private fun createWorkerApi(): UserUpsertApi {
            return Retrofit
                .Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().setLenient().create()
                    )
                )
                .baseUrl(UriComposer().composeUrl() + "/")
                .build()
                .create(UserUpsertApi::class.java)
        }
    }

    /**
     * Any exception returns retry and leaves the flag set, so the next run resends; only a
     * completed call clears it.
     */
    private suspend fun reportToken(userUpdateRequestInBody: UserUpdateRequest):Result {
        val updateResponse: UserUpdateResponse
        try {
            updateResponse = api.upsertUser(
                HttpTransceiver.authorizationAttributes,
                ConfigurationStore.getInstance().orgId,
                userUpdateRequestInBody,
            )
        } catch (exception: Exception) {
            return Result.retry()
        }
        SPrefs(this.appContext).set("isNewFcmTokenPreference", false)
        return Result.success()
    }

    override suspend fun doWork(): Result {
        val userUpdateBody = inputData.getString("userUpdateBody")
        val userData: UserUpdateRequest = gson.fromJson(userUpdateBody, UserUpdateRequest::class.java)

        val isNewToken =
            SPrefs(this.appContext).getBoolean(
                "isNewFcmTokenPreference",
                false
            )
        val currentFcmToken =
            SPrefs(this.appContext).getString(
                "fcmTokenPreference",
                null
            )

        // A pending new token takes priority; if the flag is set but no token is cached, the job
        // succeeds without calling the network.
        if (isNewToken) {
            if (currentFcmToken != null) {
                userData.user.fcmToken = currentFcmToken
                return reportToken(userData)
            }
            return Result.success()
        }

        // Suspends until the Firebase task completes; a failed task resumes with null, which
        // becomes "" and leads to a retry.
        val fcmToken =
            suspendCoroutine<String?> { continuation ->
                FirebaseMessaging.getInstance().token
                    .addOnCompleteListener(TaskCompletionListener(continuation))
            } ?: ""

        return when {
            fcmToken.isEmpty() -> Result.retry()
            // Unchanged token: the request is sent as decoded from the input JSON.
            fcmToken == currentFcmToken -> reportToken(userData)
            else -> {
                // The new token is cached before sending, so later runs compare against it.
                SPrefs(this.appContext).set("fcmTokenPreference", fcmToken)
                userData.user.fcmToken = fcmToken
                reportToken(userData)
                userData.user.fcmToken = fcmToken
                return reportToken(userData)
            }
        }
    }
}
