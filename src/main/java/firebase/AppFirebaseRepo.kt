/*
 * Uploads this device's push token, along with user, device and app details, through a background
 * job. A token reaches scheduleUpload in one of two ways: from saveFcmToken when user details are
 * already present, or from the store callback once they arrive. The callback route only works
 * after init has registered it. Every schedule replaces any pending job under one unique name, and
 * shutdown clears the stored token and cancels that job.
 */
package firebase

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.firebase.AppFirebaseWorker
import com.belrorix.android.apis.model.configuration.AppCapabilities
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.ConfigurationStoreState
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.utils.locale.Localisation
import device.DeviceInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.appinfo.AppInfo
import java.util.concurrent.TimeUnit

class AppFirebaseRepo(val context: Context): Repo, KoinComponent {

    companion object {
        /**
         * Sent as methodId in every user record this class builds.
         */
        private const val METHOD_ID = 8
    }

    private val gson by inject<Gson>()
    private val configStore by inject<ConfigurationStoreState>()

    /**
     * Reacts only to user details. It re-reads the last saved token from preferences and schedules
     * an upload, so a token saved before details existed is still sent; with no saved token
     * nothing happens.
     */
    private val callback = object: ConfigurationStoreState.ConfigurationStoreStateCallback {
        override fun onUserDetails(userDetails: UserDetails) {
            SPrefs(context).getString("fcmTokenPreference", null)?.let { token ->
                scheduleUpload(token)
            }
        }
        override fun onOrgConfigData(orgConfigData: OrgConfigData) { /* noop */ }
        override fun onUserUpdates(userUpdates: UserUpdates) { /* noop */ }
    }

    override suspend fun init() {
        configStore.registerConfigurationStoreStateCallback(callback)
    }

    override suspend fun shutdown() {
        SPrefs(context).remove("fcmTokenPreference")
        SPrefs(context).remove("isNewFcmTokenPreference")
        // Uses the same unique name as scheduleUpload, so a pending or retrying upload is dropped.
        WorkManager.getInstance(context).cancelUniqueWork("AppFirebaseWorker")
    }

    // Re-joins the dot-separated parts as integers; returns the input unchanged if nothing was joined
    private fun formatVersion(from: String): String =
        from.split(".").fold("") { acc, v -> acc + v.toInt() + "." }
            .let { if (it.length > 1) it.substring(0, it.length - 1) else from }

    private fun scheduleUpload(token: String) {
        // TextUtils.isEmpty treats an empty token as missing, so nothing is scheduled for it.
        if (TextUtils.isEmpty(token)) {
            return
        }
        val locale = Localisation.localeTag
        val userId = ConfigurationStore.getInstance().userId
        val uuid = DeviceInfo.getDeviceId(context)
        val versionName = AppInfo.getVersionName()
        val cap = AppCapabilities.supportedCapabilities
        val user = with(User.Companion){User(userId, uuid, versionName, Build.MODEL, Build.VERSION.RELEASE, cap, METHOD_ID, token, ENABLED)}
        val os = OS("Android", formatVersion("6.3.3.8"))
        val deviceDetails = DeviceDetails(Build.BRAND, Build.DEVICE, Build.MODEL)
        val request = with(UserUpdateRequest.Companion) { UserUpdateRequest(
            POLICY_INSTANT_REGISTRATION,
            locale,
            user,
            "com.belrorix.android.apis",
            os,
            deviceDetails,
            "*** AppFirebaseRepo ***"
        )}
        // The whole request reaches the worker as one JSON string under the key userUpdateBody.
        val inputData = Data.Builder().putString("userUpdateBody", gson.toJson(request)).build()
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // Runs only on a connected network and starts after 5 seconds; with linear backoff,
        // retries wait 1, 2, 3 minutes and so on.
        val workRequest = OneTimeWorkRequest.Builder(AppFirebaseWorker::class.java)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1,TimeUnit.MINUTES)
            .setInputData(inputData)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .addTag("APPFB.AppFirebaseWorker")
            .build()
        // REPLACE cancels any queued job of this name, so only the most recently scheduled token
        // is uploaded.
        WorkManager.getInstance(context).enqueueUniqueWork("AppFirebaseWorker", ExistingWorkPolicy.REPLACE, workRequest)
    }

    fun saveFcmToken(fcmToken: String) {
        SPrefs(context).set("fcmTokenPreference", fcmToken)
        SPrefs(context).set("isNewFcmTokenPreference", true)
        // Without user details the upload waits for the callback, which reads the token just
        // stored.
        if (configStore.userDetails != null) {
            scheduleUpload(fcmToken)
        }
    }
}
