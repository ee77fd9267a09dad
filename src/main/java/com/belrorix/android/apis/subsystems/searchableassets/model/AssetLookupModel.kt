/*
 * Keeps one app-wide asset lookup model that reaches the org-scoped asset and user endpoints over
 * HTTP and parses the JSON replies. The model is made once through get and lazily builds three
 * helpers that share its application context. ItemDataInterface fetches assets, activity logs and
 * user policy, returns each result directly and also posts it to two LiveData holders for
 * observers. It also links assets to incidents and reports asset actions by POST. AddInterface
 * loads the list of asset kinds once, on first access.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.model.transport.asHttpRc
import com.belrorix.android.apis.model.transport.takeIfSuccess
import com.belrorix.android.apis.model.transport.toNfUrl
import com.belrorix.android.apis.subsystems.searchableassets.util.SearchInterface
import com.belrorix.android.apis.utils.threading.JMCoroutines
import time.TimeUtil
import time.Clock
import app.date.toIsoString
import geo.AddressSummary
import json.JsonArrayWrapper
import json.JsonObjectBuilder

/**
 * The constructor is private, so instances come only from get in the companion.
 */
class AssetLookupModel private constructor(context: Context) {

    /**
     * Only the application context is kept, so the long-lived singleton does not hold on to an
     * Activity.
     */
    private val context: Context = context.applicationContext

    /**
     * Gson target for the activity log reply; the list is read from the UserActivityLogItems key.
     */
    data class AssetLogEntriesPayload (
        @SerializedName("Total") val total:Int = 0,
        @SerializedName("UserActivityLogItems") val actions:List<AssetLogItem.AssetUserLogAction>)

    data class AssetByIdPayload (@SerializedName("Assets") val assets: List<AssetLookupDetailsItem>)

    /**
     * Each helper is created on first access and then reused by every caller of this model.
     */
    val search: SearchInterface by lazy {
        SearchInterface(this.context)
    }
    val add: AddInterface by lazy {
        AddInterface(this.context)
    }
    val itemInterface: ItemDataInterface by lazy {
        ItemDataInterface(this.context)
    }

    var cached:AssetLookupDetailsItem? = null
        get() = field

    companion object {

        @SuppressLint("StaticFieldLeak")
        var instance: AssetLookupModel? = null

        /**
         * Returns the existing instance if there is one, so only the context from the first call
         * is used and later contexts are ignored.
         */
        fun get(context:Context): AssetLookupModel {
            return instance ?: AssetLookupModel(context).also {
                instance = it
            }
        }
    }

    class ItemDataInterface (val context: Context) {

        /**
         * Holds the latest asset posted by getAssetDetailsForAssetId or
         * obtainAssetLookupDataForUser, cleared by clean.
         */
        val assetLiveData: MutableLiveData<AssetLookupItem> = MutableLiveData()

        val logLiveData: MutableLiveData<Array<out AssetLogItem>> = MutableLiveData()

        /**
         * Asks for up to 100 entries from offset 0, from the start of the day 14 days ago until
         * now; a failed request or empty body yields an empty array and posts nothing.
         */
        fun getLogForUserId (userId: Long = ConfigurationStore.getInstance().userId): Array<AssetLogItem.AssetUserLogAction> {
            val fromDateTime = TimeUtil.daysAgo(14).startOfDay().toDate().time.toIsoString()
            val toDateTime = Clock.now().toIsoString()
            val endpoint = "User/ActivityLog/json/#org/#org?UserId=$userId&Start=0&Limit=100".toNfUrl() +
                    "&FromDateTime=$fromDateTime&ToDateTime=$toDateTime"
            val response = HttpTransceiver().get(endpoint).asHttpRc.takeIfSuccess
            return response?.data?.let {
                val parsed =
                    Gson().fromJson(it, AssetLookupModel.AssetLogEntriesPayload::class.java)
                val result = parsed.actions.toTypedArray()
                logLiveData.postValue(result)
                // This return leaves getLogForUserId itself, so the elvis fallback runs only when
                // there is no data.
                return result
            } ?: emptyArray<AssetLogItem.AssetUserLogAction>()

        }

        /**
         * The reply is a JSON array and only its first element is used; a null userId is sent as
         * the text "null" because of toString.
         */
        suspend fun obtainAssetLookupDataForUser(userId: Long?): AssetLookupUserPolicyItem {
            return JMCoroutines.withBlocking {
                val endpoint = "User/DynamicQuery/json/#org/#org".toNfUrl(
                    "UserId" to userId.toString(),
                    "Profile" to "MobileUserPolicy"
                )

                val response = HttpTransceiver().get(endpoint).asHttpRc.takeIfSuccess
                response?.data?.let { JsonParser.parseString(it) }
                    ?.asJsonArray
                    ?.firstOrNull()
                    ?.let {
                        Gson().fromJson(it, AssetLookupUserPolicyItem::class.java)?.let {
                            assetLiveData.postValue(it)
                            return@withBlocking it
                        }
                    }

                // Reached when the request fails, the body is missing, the array is empty or Gson
                // gives null, and returns a default item without posting.
                return@withBlocking AssetLookupUserPolicyItem()
            }
        }

        /**
         * Builds an upsert body that adds an entity with the given incident id to the asset; the
         * numeric policy and type values are sent as they are, and the post result is returned
         * unchecked.
         */
        fun associateWithIncidentId(incidentId: Int, assetData: AssetLookupDetailsItem): HttpRetcode {
            val endpoint = UriComposer().appendPath("Assets/upsert/json/#org/#org").toString()

            val json = JsonObjectBuilder()
                .putNumber("UpdatePolicy", 1)
                .putNumber("UpdateEntitiesPolicy", 1)
                .putBuilder("Asset",
                    JsonObjectBuilder()
                        .putNumber("AssetId", assetData.assetId)
                        .putBuilders("AssetEntities",
                            JsonObjectBuilder()
                                .putNumber("AssetEntityTypeId", 13)
                                .putNumber("EntityID", incidentId)))

            return HttpTransceiver().post(endpoint, json.toString())
        }

        /**
         * Uses value rather than postValue, so this must be called on the main thread, as LiveData
         * requires.
         */
        fun clean() {
            assetLiveData.value = null
            logLiveData.value = null
        }

        fun getAssetDetailsForAssetId (assetId:Long?, assetExternalId:String?): AssetLookupDetailsItem? {
            Log.d("AssetLookup", "6. AssetLookupModel.getAssetDetailsForAssetId(): assetId = $assetId")
            Log.d("AssetLookup", "6. AssetLookupModel.getAssetDetailsForAssetId(): assetExternalId = $assetExternalId")

            // With no id at all no request is made.
            if (assetId == null && assetExternalId == null) return null

            // The external id wins when both are given, e.g. assetId 5 and assetExternalId "A1"
            // gives "AssetExternalId=A1".
            val queryBy = assetExternalId?.let {
                "AssetExternalId=${assetExternalId}"
            } ?: run {
                "AssetId=${assetId}"
            }
            val endpoint = ("Assets/Query/json/#org/#org?" +
                    "$queryBy&CalcAssetActions=true&FilterByTypeConfig=true&callSource=android").toNfUrl()

            val response = HttpTransceiver().get(endpoint).asHttpRc.takeIfSuccess
            return response?.data?.let {
                Gson().fromJson(it, AssetLookupModel.AssetByIdPayload::class.java).let {
                    // An empty Assets list returns null from the method without posting anything.
                    val result = it.assets.firstOrNull() ?: return null
                    Log.d("AssetLookup", "6.1 AssetLookupModel.getAssetDetailsForAssetId(): post asset: ${result.assetId}")
                    // Posts the asset and its log actions together so both observers refresh from
                    // the same reply.
                    assetLiveData.postValue(result)
                    logLiveData.postValue(result.assetLogActions)
                    return result
                }
            } ?: return null
        }

        fun reportAsset(
            assetData: AssetLookupDetailsItem?,
            assetLogReportDescriptor: AssetDataLogReportItem)
            : HttpRetcode {
            // A missing asset is reported as a retcode wrapping a NullPointerException, and no
            // request is sent.
            assetData ?: return HttpRetcode(NullPointerException())

            val endpoint = UriComposer().appendPath("IncidentContactPersons/SetAction/json/#org/#org").toString()

            val json = JsonObjectBuilder().apply {
                putNumber("ActionTypeGenericId",8)
                putNumber("AssetId",assetData.assetId)

                val address = assetLogReportDescriptor.address
                val lng = address?.longitude
                val lat = address?.latitude
                // Coordinates and the formatted street are sent only when both latitude and
                // longitude are present.
                if (lng != null && lat != null) {
                    putNumber("Longtitude", lng)
                    putNumber("Latitude", lat)
                    putStringOptional("Street", AddressSummary(address).format())
                }

                putStringOptional("Comments",assetLogReportDescriptor.description)

                // The stored time is read as milliseconds since the epoch and sent as its age in
                // seconds relative to now.
                assetLogReportDescriptor.time?.let { timeMsUnixEpoch ->
                    putNumber("AgeInSeconds", Clock.ageInSeconds(timeMsUnixEpoch.toLong()))
                }


            }.toString()

            return HttpTransceiver().post(endpoint, json, null, null)
        }
    }

    class AddInterface (val context: Context) {
        /**
         * The first fetch result, including one from a failed request, is kept for the life of
         * this instance.
         */
        val assetKinds: List<AssetLookupTypeData> by lazy {
            getKinds()
        }

        private fun getKinds (): List<AssetLookupTypeData> {
            val endpoint = "Assets/QueryTypes/json/#org/#org".toNfUrl()
            val response = HttpTransceiver().get(endpoint).asHttpRc.takeIfSuccess
            return JsonArrayWrapper(response?.data).getObjects(AssetLookupTypeData::class.java)
        }
    }
}
