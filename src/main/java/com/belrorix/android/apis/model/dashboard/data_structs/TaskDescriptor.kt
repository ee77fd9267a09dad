/*
 * Represents one dashboard item, an incident or a message, parsed from a query response. fromJson
 * fills every property and returns this, toJson writes the properties back, and copy overwrites
 * this instance in place from another. Setters are private, so only fromJson and copy change
 * state, except for hasIncidentWaypoints, which is publicly writable. Identity rests only on type,
 * incidentId and messageId.
 */
package com.belrorix.android.apis.model.dashboard.data_structs

import android.net.Uri
import app.date.IsoDateUtils
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject
import util.PairFactory
import java.util.Date

class TaskDescriptor : JsonSerializable {

    var type: Type? = null
        private set
    var description: String? = null
        private set
    var locationDisplayName: String? = null
        private set
    var timeStamp: Long = 0
        private set
    var distanceMeters: Double = 0.toDouble()
        private set
    var longitude: Double = 0.toDouble()
        private set
    var latitude: Double = 0.toDouble()
        private set
    var incidentId: Long = 0
        private set
    var messageId: Long = 0
        private set
    var iconUri: Uri? = null
        private set
    private var messageKindId: Int = 0
    var messageHeader: String? = null
        private set
    var messageBody: String? = null
        private set
    var callerName: String? = null
        private set

    var hasIncidentWaypoints: Boolean = false

    /**
     * Description, location, times and message text are ignored here, and hashCode uses the same
     * three fields, so equal items hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskDescriptor) return false

        return incidentId == other.incidentId &&
                messageId == other.messageId &&
                type == other.type
    }

    /**
     * An id counts only when it is positive. fromJson defaults both ids to 0, so an item without
     * IncidentId is not an incident, and nothing stops both checks from being true at once.
     */
    fun isIncident(): Boolean {
        return this.incidentId > 0
    }

    fun isMessage(): Boolean {
        return this.messageId > 0
    }

    enum class Type private constructor(private val apiVal: Int) {
        NONE(0),
        INCIDENT(1),
        MESSAGE(2);


        fun apiValue(): Int {
            return apiVal
        }

        companion object {

            /**
             * Scans the constants in turn; a code with no match maps to NONE. For example, 2 gives
             * MESSAGE, while 7, or the -1 that fromJson passes for a missing key, gives NONE.
             */
            internal fun fromApi(apiVal: Int): Type {
                for (e in values()) {
                    if (e.apiVal == apiVal) {
                        return e
                    }
                }
                return NONE
            }
        }
    }

    override fun fromJson(jsonParser: JsonParser): JsonSerializable {
        this.type = Type.fromApi(jsonParser.getInt("DashboardQueryResponseItemType", -1))
        // Prefers IncidentKindName, then MessageHeader, then an empty string, so message items get
        // their header here; toJson writes it back only under IncidentKindName.
        this.description = jsonParser
            .getStringOrDefault(
                "IncidentKindName",
                jsonParser.getStringOrDefault("MessageHeader", "")
            )
        // Only line feeds are removed, joining the lines with no space; carriage returns stay.
        this.locationDisplayName = jsonParser
            .getStringOrDefault("LocationDisplayName", "")
            .replace("\n", "")
        this.longitude = jsonParser.getDouble("Longitude", Double.NaN)
        this.latitude = jsonParser.getDouble("Latitude", Double.NaN)
        val iconStr = jsonParser.getStringOrDefault("IconURL", "")
        // An empty URL yields Uri.EMPTY rather than null, so iconUri is non-null after fromJson.
        this.iconUri = if (iconStr.isNotEmpty()) Uri.parse(iconStr) else Uri.EMPTY
        val parsedDate = IsoDateUtils.parseIsoDate(jsonParser.optString("CreatedDateTime", ""))
        // A missing or unparseable date becomes -1, one millisecond before the epoch, which
        // toString then shows as a date at the epoch.
        this.timeStamp = if (parsedDate == null) -1 else parsedDate.time
        this.distanceMeters = jsonParser.getDouble("Distance", -1.0)
        this.incidentId = jsonParser.getLong("IncidentId", 0)
        this.messageId = jsonParser.getLong("MessageId", 0)
        this.messageKindId = jsonParser.getInt("MessageKindId", 0)
        this.messageHeader = jsonParser.optString("MessageHeader", "")
        this.messageBody = jsonParser.optString("MessageBody", "")
        this.callerName = jsonParser.optString("CallerDisplayName", "")
        this.hasIncidentWaypoints = jsonParser.getBoolean("HasIncidentWaypoints", false)

        return this
    }

    override fun toString(): String {
        return "Type: " + this.type?.name + " desc: " +
                this.description + ", when " + (Date(this.timeStamp))
    }

    override fun toJson(): JSONObject {
        return JsonObjectBuilder(
            PairFactory.of("DashboardQueryResponseItemType", type?.apiValue() ?: 0),
            PairFactory.of("IncidentKindName", description),
            PairFactory.of("LocationDisplayName", locationDisplayName),
            PairFactory.of("Longitude", longitude),
            PairFactory.of("Latitude", latitude),
            PairFactory.of("IconURL", iconUri),
            PairFactory.of("CreatedDateTime", IsoDateUtils.formatIsoUtc(timeStamp)),
            PairFactory.of("Distance", distanceMeters),
            PairFactory.of("IncidentId", incidentId),
            PairFactory.of("MessageId", messageId),
            PairFactory.of("MessageKindId", messageKindId),
            PairFactory.of("MessageHeader", messageHeader),
            PairFactory.of("MessageBody", messageBody),
            PairFactory.of("CallerDisplayName", callerName),
            PairFactory.of("HasIncidentWaypoints", hasIncidentWaypoints)
        ).getJson()
    }

    /**
     * Overwrites every field of this instance with those of item, including the private
     * messageKindId; no new object is made, so existing references see the update.
     */
    fun copy(item: TaskDescriptor) {
        this.type = item.type
        this.description = item.description
        this.locationDisplayName = item.locationDisplayName
        this.iconUri = item.iconUri
        this.timeStamp = item.timeStamp
        this.distanceMeters = item.distanceMeters
        this.incidentId = item.incidentId
        this.messageId = item.messageId
        this.longitude = item.longitude
        this.latitude = item.latitude
        this.messageKindId = item.messageKindId
        this.messageHeader = item.messageHeader
        this.messageBody = item.messageBody
        this.callerName = item.callerName
        this.hasIncidentWaypoints = item.hasIncidentWaypoints
    }

    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        // Folds each 64-bit id into 32 bits by xoring its high half into its low half, as
        // Long.hashCode does. For example, incidentId 5 folds to 5, so result becomes 31 times the
        // type hash plus 5.
        result = 31 * result + (incidentId xor (incidentId ushr 32)).toInt()
        result = 31 * result + (messageId xor (messageId ushr 32)).toInt()
        return result
    }
}
