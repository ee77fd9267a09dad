/*
 * Holds the parsed Query3 data for one incident and fills itself in place from a single incident
 * object of the server response. fromJson reads the "IncidentDetailsSection"/"IncidentDetailsData"
 * block into the top-level fields and builds nested CallerDetails and IncidentSLA objects from it.
 * It also reads the users list and the last comment from sibling sections. Because fromJson
 * mutates and returns the same instance, one object can be refilled repeatedly. After each refill,
 * isValid, isClosed and locationIsValid reflect the latest parse.
 */
package com.belrorix.android.apis.model.mission

import app.date.toEpochMillis
import json.JsonParser
import json.JsonUtils
import json.JsonObjectBuilder
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

/**
 * Parsed Query3 data of a single incident.
 */
class Query3ForIncident {
    /**
     * The list is replaced as a whole on each fromJson call, never merged, and can only be changed
     * from inside this class.
     */
    var usersInIncident: List<UserInIncident> = listOf()
        private set
    var locationDisplayName: String? = null
    /**
     * Double.MAX_VALUE marks an unknown coordinate; locationIsValid rejects it because its
     * absolute value is far above 360.
     */
    var longitude: Double = Double.MAX_VALUE
    var latitude: Double = Double.MAX_VALUE
    private var missionTime: String? = null
    var priorityLevel: Int = 0
        private set
    var pttChannelId: String? = null

    // The name of incident stored on the server
    var incidentKindName: String? = null

    /**
     * Status id of the incident, values of 100 and above mean closed.
     */
    var statusId = 0
    var description: String? = null

    /**
     * the icon url of the incident kind
     */
    private var incidentKindIconUrl: String? = null
    var callerDetails: CallerDetails? = null
        private set

    /**
     * Taken from the "MissionCreator" key and left at -1 when the key is absent.
     */
    private var incidentCreatorId: Long = 0

    var lastComment: String? = null
    var incidentSLA: IncidentSLA? = null

    var activateSOSWhenSLADone = false
    var isAllDone = false

    /**
     * @return true if the incident is closed
     */
    val isClosed: Boolean
        get() = statusId >= 100

    /**
     * Container for the data related to the person reporting the incident
     */
    class CallerDetails internal constructor(json: JsonParser) {
        val callingPersonName: String?
        val callingPersonPhone: String?
        private val callerPhoneNumberSearchField: String?

        // Will be left 0 if not set
        private val callingPersonTitle: Int

        /**
         * Reads from the incident details data parser passed in by fromJson, so these keys sit
         * next to the other incident detail fields.
         */
        init {
            callingPersonName = json.getString("CallingPersonName")
            callingPersonPhone = json.getString("CallingPersonPhone")
            callerPhoneNumberSearchField = json.getString("CallerPhoneNumberSearchField")
            callingPersonTitle = json.getInt("CallingPersonTitle", 0)
        }

        /**
         * Writes the same four keys that init reads, so the output can be parsed again by this
         * constructor.
         */
        fun toJson(): JSONObject {
            return JsonObjectBuilder().putString("CallingPersonName", callingPersonName)
                    .putString("CallingPersonPhone", callingPersonPhone)
                    .putString("CallerPhoneNumberSearchField", callerPhoneNumberSearchField)
                    .putNumber("CallingPersonTitle", callingPersonTitle).getJson()
        }

    }

    /**
     * SLA times of the incident
     */
    class IncidentSLA internal constructor(json: JSONObject?) {
        /**
         * all values are -1 if the time is not set
         */
        val configuredArrivalTime: Long
        val configuredCompletionTime: Long
        val arrivalTime: Long
        val completionTime: Long

        /**
         * A null json gives -1 for all four values; the configured times are read as numbers,
         * while the actual times are read as date strings and converted with toEpochMillis.
         */
        init {
            configuredArrivalTime = json?.optLong("ConfiguredArrivalTime", -1) ?: -1
            configuredCompletionTime = json?.optLong("ConfiguredCompletionTime", -1) ?: -1
            arrivalTime = json?.optString("ArrivalTime")?.toEpochMillis() ?: -1
            completionTime = json?.optString("CompletionTime")?.toEpochMillis() ?: -1

        }
    }

    /**
     * Fills this object from a single incident of the Query3 response.
     */
    fun fromJson(singleMissionJson: JSONObject): Query3ForIncident {
        val parser = JsonParser(singleMissionJson)
        val locationInfo = parser.getParser("IncidentDetailsSection")
                .getParser("IncidentDetailsData")

        // A missing StatusId becomes -1, which makes isValid false and isClosed false.
        statusId = locationInfo.getInt("StatusId", -1)
        isAllDone = locationInfo.getBoolean("IsAllDone", false)
        activateSOSWhenSLADone = locationInfo.getBoolean("ActivateSOSWhenSLADone", false)

        // Missing text fields become empty strings; an empty kind name alone is enough to make
        // isValid false.
        incidentKindName = locationInfo.optString("IncidentKindName", "")
        incidentKindIconUrl = locationInfo.optString("IncidentKindIconUrl", "")
        missionTime = locationInfo.optString("MissionTime", "0000-00-00T00:00Z")
        locationDisplayName = locationInfo.optString("LocationDisplayName", "")
        incidentCreatorId = locationInfo.getLong("MissionCreator", -1)
        priorityLevel = locationInfo.getInt("PriorityLevel", -1)
        description = locationInfo.optString("Description", "")
        pttChannelId = locationInfo.getString("PttChannelId")

        val coordinates = locationInfo.getParser("Location").getParser("Coordinates")
        // Missing coordinates keep the MAX_VALUE marker rather than becoming 0.0.
        longitude = coordinates.getDouble("Longitude", Double.MAX_VALUE)
        latitude = coordinates.getDouble("Latitude", Double.MAX_VALUE)

        // Set all the users in incident
        usersInIncident = JsonUtils.mapObjects(parser.getJsonArray("UsersActiveInIncident")) {
            // Each object in "UsersActiveInIncident" becomes a fresh UserInIncident, so no user
            // state carries over from an earlier parse.
            UserInIncident().fromJson(it)
        }

        // Process the incident last comment
        lastComment = parser.getParser("IncidentCommentSection")
                .getParser("LastIncidentCommentItem").optString("Comment", "")

        // Caller details are read from the incident details data
        callerDetails = CallerDetails(locationInfo)

        // If "IncidentSLA" is absent, the null object still yields an IncidentSLA whose times are
        // all -1.
        incidentSLA = IncidentSLA(locationInfo.getObject("IncidentSLA"))

        // Returning this lets a caller refresh a cached instance and use the result in one step.
        return this
    }

    fun userInIncidentFor(userId: Long): UserInIncident? {
        // Returns the first user whose id matches, or null when the list is empty or holds no
        // match.
        return usersInIncident.firstOrNull { it.userId == userId }
    }

    /**
     * @param userStatus
     * @return True if the status belongs to one of the neg. statuses, (False otherwise)
     */
    fun isUserRemoved(userStatus: Int): Boolean {
        // Membership test against the fixed abortedStates set, for example 300 gives true and 100
        // gives false.
        return abortedStates.contains(userStatus)
    }

    /**
     * For example, kind name "Fire" with statusId 5 is valid, while the same name with statusId -1
     * or 0 is not.
     */
    val isValid: Boolean
        get() = !incidentKindName.isNullOrEmpty() && statusId > 0

    /**
     * Secondary data for a responder inside an incident
     */
    class UserInIncident {
        var userName: String? = null
        var userId: Long = 0
        var userIconUrl: String? = null
        var statusIconUrl: String? = null
        var userStatus = 0
        var userStatusShortDesc: String? = null
        var activeInIncident = false

        fun fromJson(json: JSONObject): UserInIncident {
            val parser = JsonParser(json)
            userId = parser.getLong("UserId", 0L)
            userName = parser.optString("UserName", "")
            userIconUrl = parser.optString("UserIconUrl", "")
            // Read under the lower-case "userStatus" key, the same key toJson writes, with -1 when
            // absent.
            userStatus = parser.getInt("userStatus", -1)
            statusIconUrl = parser.optString("StatusIcon", "")
            userStatusShortDesc = parser.optString("UserStatusShortDesc", "")
            activeInIncident = parser.getBoolean("IsActiveInMission", false)
            return this
        }

        fun toJson(): JSONObject {
            val json = JSONObject()
            try {
                json.put("UserId", userId)
                json.put("UserName", userName)
                json.put("UserIconUrl", userIconUrl)
                json.put("userStatus", userStatus)
                json.put("StatusIcon", statusIconUrl)
                json.put("UserStatusShortDesc", userStatusShortDesc)
                json.put("IsActiveInMission", activeInIncident)
            } catch (e: JSONException) {
            }
            return json
        }


    }

    companion object {

        private const val LOG_TAG = "Query3ForIncident"
        private val abortedStates = setOf(300, 301, 252, 253, 310, 250, 251)

        fun locationIsValid(query3: Query3ForIncident?): Boolean {
            // Both values must be within ±360, so null or an unset MAX_VALUE coordinate fails,
            // while latitude 52.1 with longitude 4.3 passes.
            return query3 != null && abs(query3.latitude) <= 360.0 && abs(query3.longitude) <= 360.0
        }
    }
}
