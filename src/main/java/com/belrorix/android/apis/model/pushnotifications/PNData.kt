/*
 * Models one push notification: ids, priorities, timers, enum codes, a free-form string map, a raw
 * message and a body. Each field is moved in and out of an Android Bundle under a key picked by
 * indexing the inherited key constants with pushSupport, so one model serves both key formats.
 * String setters and setOperationName fill it from text, and unparsable text falls back to
 * INVALID_FIELD or NONE. fromBundle first reads the format from the bundle, then rebuilds every
 * field, while toBundle writes them back and hands the result to pushSupport.addBundle.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.http.headers.Strings
import java.util.regex.Pattern

/**
 * pushSupport is mutable because fromBundle replaces it with the format found in the bundle it
 * reads.
 */
open class PNData(pushSupport: PushSupport) : PushNotificationConst(), PNPayload {
    var pushSupport:PushSupport=pushSupport



    /**
     * Copies every field but writes later keys through the given pushSupport, so a copy can change
     * key format. miscAttributes and rawData are assigned by reference, so the copy shares the
     * same Bundle with the source. actionType and reason go through their getters, so an unset
     * source value arrives as NONE.
     */
    constructor(pnData: PNData,pushSupport:PushSupport):this(pushSupport){
        operationId = pnData.operationId
        orgId = pnData.orgId
        pid = pnData.pid
        userId = pnData.userId
        incidentId = pnData.incidentId
        priority = pnData.priority
        timeLeft = pnData.timeLeft
        escortActivationTime = pnData.escortActivationTime
        actionType = pnData.actionType
        testId = pnData.testId
        reason = pnData.reason
        wakeUpCall = pnData.wakeUpCall
        testPriority = pnData.testPriority
        miscAttributes = pnData.miscAttributes
        updateType = pnData.updateType
        reminderActivateType = pnData.reminderActivateType
        slaIncidentId = pnData.slaIncidentId
        rawData = pnData.rawData
        body = pnData.body
    }


    companion object {
        /**
         * Fallback for the string setters and setOperationName; isValid treats an operationId of
         * this value as invalid.
         */
        const val INVALID_FIELD=-1

    }

    /**
     * @see .INCIDENT_CLOSED
     * @see .ABORTED_FROM_INCIDENT
     * @see .TIME_PASSED
     * @see .NONE
     */
    enum class IncidentCancellationReason
        (val code: Int) {
        NONE(-1),
        INCIDENT_CLOSED(1), ABORTED_FROM_INCIDENT(2), TIME_PASSED(3), INCIDENT_CANCELLED_REASON(4);

        companion object {
            /**
             * Unknown codes fall back to NONE, so 9 gives NONE and never null.
             */
            fun valueOf(code: Int): IncidentCancellationReason = entries.find { it.code == code } ?: NONE
        }
    }

    enum class ReminderActivateType(val code: String) {
        SLA_OVER("SlaOver"),
        ESCORT_OVER("EscortOver"),
        NONE("");

        companion object {
            /**
             * Matches case-insensitively, so "slaover" gives SLA_OVER. Null or unknown text gives
             * null, and "" matches NONE, so callers supply their own default.
             */
            fun fromString(code: String?): ReminderActivateType? {
                if (code == null)
                    return null
                return entries.find { it.code.equals(code, true) }

            }
        }
    }

    /**

     * @see .NONE
     *
     * @see .DISABLE
     *
     * @see .WAKE_UP_CALL
     *
     * @see .ECHO
     */
    enum class RemoteActionType(val code: Int) {
        NONE(-1),
        STATUS(1),
        SYNC(2),
        GPS(3),
        DISABLE(4),
        WAKE_UP_CALL(5),
        KEEP_ALIVE(6),
        ECHO(7),
        REQUEST_LOGS(8);

        companion object {
            fun valueOf(code: Int) = RemoteActionType.entries.find {
                it.code == code
            } ?: NONE

        }
    }

    enum class UpdateType(val code: Int) {
        NONE(-1),
        MISSION_KIND(1),
        PRIORITY(2),
        MANUAL_STATUS(3),
        FIRST_RESPONDER_ARRIVED(4),
        FLASH_UPDATE(5),
        DYNAMIC_REPORT(6),
        FORM_VALUES(7),
        CALLER_DETAILS_CHANGED(8),
        OTHER(9),
        SLA_ARRIVAL_TIME_CHANGED(10),
        LOCATION_UPDATE(11),
        NEW_MESSAGE(12),
        DESTINATION_CHANGED(13)
        ;


        companion object {
            /**
             * A null argument is treated as NONE's code -1. Any code without an entry, such as 0
             * or 14, also gives NONE.
             */
            fun valueOf(intVal: Int?) = UpdateType.entries.find {
                (intVal ?: NONE.code) == it.code
            } ?: NONE
        }
    }

    var operationId: Int = -1
    var orgId: Long = 0
    var pid: Long = 0
    var userId: Long = 0
    var incidentId: Long = 0
    var priority: Int = 0
    var timeLeft: Long = 0
    var escortActivationTime: String? = null


    var testId: Long = 0

    var testPriority: Int = 0

    /**
     * Holds extra string key/value pairs that toBundle writes as one nested Bundle.
     */
    private var miscAttributes: Bundle = Bundle()

    var updateType: UpdateType = UpdateType.NONE
    var reminderActivateType: ReminderActivateType = ReminderActivateType.NONE

    /**
     * Defaults to -1, unlike the other ids, which start at 0.
     */
    var slaIncidentId = -1L


    var wakeUpCall: String? = null


    /**
     * Null backing fields mean "unset". The public getters below turn null into NONE, so the !! in
     * toBundle and toString cannot throw.
     */
    private var actionTypeValue: RemoteActionType? = null
    private var reasonValue: IncidentCancellationReason? = null


    var body:String?=null

    public fun hasAttribute(key: String): Boolean {
        // Checks key presence only, so a key stored with a null value still counts.
        return miscAttributes.keySet().contains(key)
    }

    fun getAttribute(key: String, defValue: String): String {
        return miscAttributes.getString(key, defValue)
    }

    fun putAttribute(key: String, value: String) {
        miscAttributes.putString(key, value)
    }

    /**
     * Writes enums as their codes: action and reason as ints, reminderActivateType as its string.
     * fromBundle maps these codes back to entries.
     */
    open fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(OPERATION_ID[pushSupport], operationId)
        bundle.putLong(ORGANIZATION_ID[pushSupport], orgId)
        bundle.putLong(PID[pushSupport], pid)
        bundle.putLong(USER_ID[pushSupport], userId)
        bundle.putLong(INCIDENT_ID[pushSupport], incidentId)
        bundle.putLong(TIME_LEFT[pushSupport], timeLeft)
        bundle.putString(ESCORT_ACTIVATION_TIME[pushSupport], escortActivationTime)
        bundle.putInt(ACTION_TYPE[pushSupport], actionType!!.code)
        bundle.putLong(MESSAGE_ID[pushSupport], testId)
        bundle.putInt(PRIORITY[pushSupport], priority)
        bundle.putInt(CLOSE_REASON_ID[pushSupport], reason!!.code)
        bundle.putString(WAKEUP_TEXT[pushSupport], wakeUpCall)
        bundle.putInt(MESSAGE_PRIORITY[pushSupport], testPriority)
        bundle.putBundle(MISC_ATTRIBUTES[pushSupport], miscAttributes)
        bundle.putInt(UPDATE_TYPE[pushSupport],updateType.code)
        bundle.putParcelable(RAW_DATA[pushSupport],rawData)
        bundle.putString(REMINDER_ACTIVATE_TYPE[pushSupport], this.reminderActivateType.code)
        bundle.putLong(SLA_INCIDENT_ID[pushSupport], this.slaIncidentId)
        bundle.putString(BODY[pushSupport], body)

       // Runs after every field is written, so addBundle sees the complete bundle.
       pushSupport.addBundle(bundle)

        return bundle
    }

     var rawData: RawData= RawData("")

    fun isValid(): Boolean {
        return this.operationId != -1
    }


    /**
     * PUSH_NEW takes the first digit run anywhere in the tag, so "op42" gives 42. Other formats
     * need the "mmis_" prefix: "mmis_17" gives 17, while "tag_17" finds no match and leaves
     * operationId unchanged.
     */
    fun setOperationName(tagName: String) {
        if (Strings.allNotEmpty(tagName)) {
            val pattern = Pattern.compile(
              if (pushSupport==PushSupport.PUSH_NEW) "([0-9]+)" else "mmis_([0-9]+)"
            )
            val m = pattern.matcher(tagName)
            if (m.find()) {
                try {
                    // A thrown exception is swallowed and keeps the previous operationId.
                    operationId = Strings.parseIntOrDefault(m.group(1), INVALID_FIELD)
                } catch (ignored: Exception) {
                }
            }
        } else {
            // Only an empty tag resets the id; a non-matching tag does not.
            operationId = INVALID_FIELD
        }
    }


    /**
     * @return {@link RemoteActionType#NONE} in case actionType was not initialized
     */
    var actionType : RemoteActionType?
        get() = actionTypeValue ?: RemoteActionType.NONE
        set(value) { actionTypeValue = value }


    /**
     * @return {@link IncidentCancellationReason#NONE} in case reason was not initialized
     */
    var reason : IncidentCancellationReason?
        get() = reasonValue ?: IncidentCancellationReason.NONE
        set(value){ reasonValue = value }



    /**
     * Returns this through run, so calls can be chained. The try/catch fields first use the typed
     * getter. If that throws, they read the value as a string and parse it, so "42" stored as text
     * gives 42, and non-numeric text throws from toInt or toLong.
     */
    open fun fromBundle(bundle: Bundle) = run {
        // Must run before the reads below, which use the keys of the format stored in the bundle.
        pushSupport=PushSupport.fromBundle(bundle)
        operationId = try {
            bundle.getInt(OPERATION_ID[pushSupport], -1)
        }catch(t: Throwable){
            bundle.getString(OPERATION_ID[pushSupport],"-1").toInt()
        }
        orgId = try {
            bundle.getLong(ORGANIZATION_ID[pushSupport], -1)
        }catch(t: Throwable){
            bundle.getString(ORGANIZATION_ID[pushSupport],"-1").toLong()
        }
        // Missing numeric fields become -1 here, unlike the 0 defaults of a new instance.
        pid = bundle.getLong(PID[pushSupport], -1)
        userId = bundle.getLong(USER_ID[pushSupport], -1)
        incidentId = try {
            bundle.getLong(INCIDENT_ID[pushSupport], -1)
        }catch(t: Throwable){
            bundle.getString(INCIDENT_ID[pushSupport],"-1").toLong()
        }
        timeLeft = bundle.getLong(TIME_LEFT[pushSupport], -1)
        escortActivationTime = bundle.getString(ESCORT_ACTIVATION_TIME[pushSupport], null)

        // A missing action code reads as -1, which maps to NONE.
        actionType = RemoteActionType.valueOf(bundle.getInt(ACTION_TYPE[pushSupport], -1))

        testId = bundle.getLong(MESSAGE_ID[pushSupport], -1)
        priority = bundle.getInt(PRIORITY[pushSupport], -1)
        reason = IncidentCancellationReason.valueOf(bundle.getInt(CLOSE_REASON_ID[pushSupport], IncidentCancellationReason.NONE.code))
        // A missing wake-up text becomes "", not null as in a new instance.
        wakeUpCall = bundle.getString(WAKEUP_TEXT[pushSupport], "")
        testPriority = bundle.getInt(MESSAGE_PRIORITY[pushSupport], 0)
        // Replaces the map with the bundle's nested Bundle itself, not with a copy.
        miscAttributes = bundle.getBundle(MISC_ATTRIBUTES[pushSupport]) ?: Bundle()
        // getInt defaults to 0 when the key is missing, and since no UpdateType has code 0, the
        // result is NONE.
        updateType = UpdateType.valueOf(bundle.getInt(UPDATE_TYPE[pushSupport]))
        // Null or unrecognised text gives NONE.
        reminderActivateType = ReminderActivateType.fromString(bundle.getString(REMINDER_ACTIVATE_TYPE[pushSupport])) ?: ReminderActivateType.NONE
        slaIncidentId = try {
            bundle.getLong(SLA_INCIDENT_ID[pushSupport], -1)
        }catch(t: Throwable){
            bundle.getString(INCIDENT_ID[pushSupport],"-1").toLong()
        }
        // A missing entry becomes an empty RawData rather than null.
        rawData = bundle.getParcelable(RAW_DATA[pushSupport]) ?:RawData("")

        body=bundle.getString(BODY[pushSupport])
        this
    }

    /**
     * Builds a multi-line debug text. The labels tagNumber and missionId stand for operationId and
     * incidentId.
     */
    override fun toString(): String {
        return "tagNumber=" + operationId +
                "; \norgId=" + orgId+ ");" +
                " \npid=" + pid +
                "; \nuserId=" + userId +
                "; \nmissionId=" + incidentId +
                "; \nescort_activation_time=" + escortActivationTime +
                "; \ntime_left=" + timeLeft +
                "; \nactionType=" + actionType!!.code +
                "; \ntestId=" + testId +
                "; \npriority=" + priority +
                "; \nreason=" + reason +"!!.code"+
                "; \nwakeUpCall=" + wakeUpCall +
                "; \ntestPriority=" + testPriority +
                "; \nmiscAttributes=" + miscAttributes +
                "; \nupdateType=" + updateType+ ".code" +
                "; \nrawData=" + rawData+
                "; \nreminderActivateType=" + reminderActivateType.code +
                "\nslaIncidentId=" + slaIncidentId
    }

    /**
     * Parses the code from text: "7" gives ECHO, and text that cannot be parsed becomes -1, which
     * gives NONE.
     */
    fun setActionType(actionType: String) {
        this.actionType = RemoteActionType.valueOf(Strings.parseIntOrDefault(actionType, RemoteActionType.NONE.code))
    }

    /**
     * Text that cannot be parsed stores INVALID_FIELD (-1) as a Long. The id setters below follow
     * the same rule.
     */
    fun setIncidentId(incidentId: String) {
        this.incidentId = Strings.parseLongOrDefault(incidentId, INVALID_FIELD.toLong())
    }

    fun setOrgId(orgId: String) {
        this.orgId = Strings.parseLongOrDefault(orgId, INVALID_FIELD.toLong())
    }

    fun setPid(pid: String) {
        this.pid = Strings.parseLongOrDefault(pid, INVALID_FIELD.toLong())
    }

    fun setPriority(priority: String) {
        this.priority = Strings.parseIntOrDefault(priority, INVALID_FIELD)
    }

    /**
     * Takes nullable text, and parseIntOrDefault is handed NONE's code, so such input can give
     * NONE.
     */
    fun setReason(reason: String?) {
        this.reason = IncidentCancellationReason.valueOf(Strings.parseIntOrDefault(reason, IncidentCancellationReason.NONE.code))
    }

    /**
     * Unknown or differently spelled text stores NONE instead of null.
     */
    fun setReminderActivateType(type: String) {
        val type = ReminderActivateType.fromString(type)
        this.reminderActivateType = type ?: ReminderActivateType.NONE
    }

    fun setSlaIncidentId(slaIncidentId: String) {
        this.slaIncidentId = Strings.parseLongOrDefault(slaIncidentId, INVALID_FIELD.toLong())
    }
    fun setTestId(testId: String) {
        this.testId = Strings.parseLongOrDefault(testId, INVALID_FIELD.toLong())
    }

    fun setTestPriority(priority: String) {
        this.testPriority = Strings.parseIntOrDefault(priority, INVALID_FIELD)
    }

    fun setTimeLeft(timeLeft: String) {
        this.timeLeft = Strings.parseLongOrDefault(timeLeft, INVALID_FIELD.toLong())
    }

    fun setUserId(userId: String) {
        this.userId = Strings.parseLongOrDefault(userId, INVALID_FIELD.toLong())
    }



    /**
     * Wraps the raw message so it can be stored in a Bundle as a Parcelable. Only the string is
     * parcelled.
     */
    data class RawData(val message: String) : Parcelable {

        /**
         * A null string read from the parcel becomes "", so message is never null.
         */
        constructor(parcel: Parcel) : this(parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcelable requires this object to be named CREATOR so the Android runtime can rebuild
         * instances.
         */
        companion object CREATOR : Parcelable.Creator<RawData> {
            override fun createFromParcel(parcel: Parcel): RawData {
                return RawData(parcel)
            }

            override fun newArray(size: Int): Array<RawData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
