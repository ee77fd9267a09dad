/*
 * Wraps the server calls of the distancing feature: fetching actionable user statuses, reporting a
 * status, raising an alert, uploading a batch of locations and changing the user's policy. Request
 * bodies read the organization and user ids from ConfigurationStore at call time. Most requests go
 * straight through HttpTransceiver and come back as HttpRc. The policy change is queued through
 * UpsertAggregator instead, and its callbacks are bridged into a suspending result.
 */
package com.belrorix.android.apis.features.proximity.location

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator
import com.belrorix.android.apis.model.transport.HttpRc
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.TransactionCallbacks
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.takeIfSuccess
import com.belrorix.android.apis.model.transport.toNfUrl
import com.belrorix.android.apis.utils.threading.JMCoroutines
import time.Clock
import json.JsonObjectBuilder
import kotlinx.coroutines.CompletableDeferred
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object DistancingApi: KoinComponent {

    /**
     * Resolved lazily through Koin on first access, so a module providing UserUpdateRepo must be
     * loaded before reportStatusAsync runs.
     */
    private val userUpdateRepo: UserUpdateRepo by inject ()

    /**
     * Builds one entry of the bulk location upload. AgeInSeconds is clamped at zero, so a fix
     * stamped later than Clock's current time still reports 0 rather than a negative age.
     */
    private fun prepareSingleLocationJson(location: Location) = JsonObjectBuilder(
        "OrganizationId" to ConfigurationStore.getInstance().orgId,
        "MobileUserId" to ConfigurationStore.getInstance().userId,
        "Latitude" to location.latitude,
        "Longtitude" to location.longitude,
        "AgeInSeconds" to Clock.secondsSince(location.time).coerceAtLeast(0)
    ).also {
        // Accuracy is sent only when the fix has one, so some entries lack that key.
        if (location.hasAccuracy())
            it.putNumber("Accuracy", location.accuracy.toDouble())
    }.getJson()

    /**
     * The result holds the statuses from the first element of Items whose action is not None. A
     * failed request, absent data, a parse error or an empty Items array all give an empty list,
     * never null.
     */
    fun queryStatusesAsync() = "User/GetStatusesTypes/json/#org/#org?IsGeneric=true&userid=#uid".toNfUrl().let { url ->
        JMCoroutines.defer {
            HttpTransceiver().get(url).asHttpRc.takeIfSuccess?.data?.let {
                try {
                    JsonParser.parseString(it).asJsonObject.getAsJsonArray("Items").firstOrNull()
                        ?.let { e ->
                            Gson().fromJson(e, UserUpdates::class.java)?.items?.filter { st ->
                                st.getStatusAction() != UserUpdates.UserUpdate.StatusAction.None
                            }
                        } ?: emptyList()
                } catch (e: Exception) {
                    // Any exception thrown while parsing or mapping falls back to an empty list
                    // rather than reaching the caller.
                    emptyList()
                }
            }  ?: emptyList()
        }
    }

    fun reportStatusAsync(context: Context, dynamicStatus: UserUpdates.UserUpdate) =
        userUpdateRepo.sendUserUpdate(dynamicStatus)

    /**
     * Posts an alert flagged for all dispatches for the configured organization and user, and
     * returns the reply as HttpRc.
     */
    fun requestAlert(message: String, alertType: Int) = HttpTransceiver().post(
        "Alerts/Insert/json/#org/#org".toNfUrl(),
        JsonObjectBuilder(
            "OrganizationID" to ConfigurationStore.getInstance().orgId,
            "MobileUserId" to ConfigurationStore.getInstance().userId,
            "AlertTypeID" to alertType,
            "AllDispatches" to true,
            "Message" to message
        ).toString()).asHttpRc

    /**
     * JSONObject.put and JSONArray.put can throw JSONException, for example on a non-finite
     * number, and the annotation exposes this to Java callers.
     */
    @Throws(JSONException::class)
    fun sendLocations(locations: List<Location>) = HttpTransceiver().post(
        "Locations/UpdateBulk/json/#org/#org".toNfUrl(),
        JSONObject().apply {
            // Folds the locations into one array in list order. An empty list uploads an empty
            // LocationSetRequests array.
            put("LocationSetRequests", locations.fold(JSONArray()) { a, l -> a.put(
                prepareSingleLocationJson(l)
            ) })
        }.toString()
    ).asHttpRc

    suspend fun upsertNewPolicy(policyId: String): HttpRc {
        // Completed by whichever of the callbacks or the fallback runs first. Later complete calls
        // return false and change nothing.
        val d = CompletableDeferred<HttpRc>()
        JsonObjectBuilder(
            "UpdatePolicy" to "1",
            "User" to JsonObjectBuilder(
                "UserPolicyId" to policyId,
                "UserId" to ConfigurationStore.getInstance().userId
            )
        ).getJson().let {
            JMCoroutines.withBlocking {
                // If no aggregator handle is available, or the chain otherwise yields null, the
                // elvis fallback completes the result with an UnknownError failure so that await
                // does not hang.
                UpsertAggregator.getOneHandle()?.addJson(it)?.addCallbacks(object : TransactionCallbacks {
                    override fun onSingleError(error: HttpRetcode) = false
                    // A final error becomes a Failure, using UnknownError when the error carries
                    // no exception.
                    override fun onFinalError(error: HttpRetcode) { d.complete(
                        HttpRc.Failure(error.exception ?: HttpRc.UnknownError(), error.httpStatus)
                    ) }
                    // A success with no body completes with an empty string as its data.
                    override fun onSuccess(retcode: HttpRetcode) { d.complete(
                        HttpRc.Success(retcode.data ?: "", retcode.httpStatus)
                    ) }
                })?.commit("SocialDistancingPolicy") ?: d.complete(HttpRc.Failure(HttpRc.UnknownError()))
            }
        }
        // Suspends until a final error, a success or the fallback has completed d.
        return d.await()

    }
}
