/*
 * Converts incoming push messages into payload objects for the rest of the app. The entry point is
 * parse(RemoteMessage), which reads the operation id and routes the message. Id 200 copies the
 * data into a Bundle tagged as "BUNDLE" and hands it to pushSupport. payloadFactory later turns
 * such a Bundle into a typed PNGenPayload. Id 150 becomes PTTPNData, and any other id is parsed
 * into PNData or VerbosePNData. parse(String) tries JSON first, then flat XML, then falls back to
 * an empty PNData. Every key name is resolved through PushNotificationConst.X.get(pushSupport), so
 * the same field can use a different key for each push support variant.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import json.JsonParser
import localization.AppLog
import util.MapStringUtils

/**
 * The pushSupport value is fixed for the instance; it chooses both the key names used in every
 * lookup and the branch taken in getOperationId and parseMapByVariant.
 */
class PushNotificationParser(private val pushSupport: PushSupport) : PushNotificationConst() {
    companion object {

        private const val LOG_TAG = "PNParser"
        /**
         * Rebuilds a typed payload from a Bundle produced by parseGenericPush and returns null
         * when the Bundle is not one of those or its push type is not handled.
         */
        fun payloadFactory(
            bundle: Bundle,
            pushSupport: PushSupport
        ): PNGenPayload? {
            // The "BUNDLE" marker is written by parseGenericPush, so Bundles from any other source
            // are rejected here.
            return if (bundle.getString("PayloadType") == "BUNDLE") {
                // Values are read with getString, so a key holding a non-String value maps to null
                // rather than failing.
                val map = bundle.keySet().associateWith { bundle.getString(it) }
                // A missing or non-numeric push type id leaves the subject null, which falls
                // through to the else branch and yields null.
                when (
                    map[PushNotificationConst.PUSH_TYPE_ID.get(pushSupport)]?.toIntOrNull()
                        ?.let { GenericPushType.valueOf(it) }
                ) {
                    GenericPushType.ASSIGN_TO_UNIT -> {
                        // A missing or unparsable unit id becomes -1L, for example "abc" gives
                        // -1L, while the user id and name below stay null instead.
                        val unitId: Long =
                            map[PushNotificationConst.UNIT_ID.get(pushSupport)]?.toLongOrNull() ?: -1L
                        // Unlike unitId, no default is applied here, so an absent value reaches
                        // AssignedToUnit as null.
                        val unitUserId =
                            map[PushNotificationConst.UNIT_USER_ID.get(pushSupport)]?.toLongOrNull()
                        val unitName = map[PushNotificationConst.UNIT_NAME.get(pushSupport)]
                        PNGenPayload.AssignedToUnit(unitId, unitUserId, unitName)
                    }

                    GenericPushType.REMOVED_FROM_UNIT -> {
                        val unitId =
                            map[PushNotificationConst.UNIT_ID.get(pushSupport)]?.toLongOrNull() ?: -1L
                        val unitName = map[PushNotificationConst.UNIT_NAME.get(pushSupport)]
                        PNGenPayload.RemovedFromUnit(unitId, unitName)
                    }

                    GenericPushType.ASSIGNED_POLICY -> {
                        // All six policy fields are passed as raw nullable strings, with no
                        // conversion or defaults.
                        val policyId = map[PushNotificationConst.ID.get(pushSupport)]
                        val agmPolicyId = map[PushNotificationConst.POLICY_ID.get(pushSupport)]
                        val agmPolicyName = map[PushNotificationConst.POLICY_NAME.get(pushSupport)]
                        val mapColorCode = map[PushNotificationConst.COLOR_CODE.get(pushSupport)]
                        val mapColorName = map[PushNotificationConst.COLOR_NAME.get(pushSupport)]
                        val policyTypeName = map[PushNotificationConst.POLICY_TYPE.get(pushSupport)]
                        PNGenPayload.AssignedPolicy(
                            policyId,
                            agmPolicyId,
                            agmPolicyName,
                            mapColorCode,
                            mapColorName,
                            policyTypeName
                        )
                    }

                    GenericPushType.REMOVED_POLICY -> {
                        val policyId = map[PushNotificationConst.ID.get(pushSupport)]
                        PNGenPayload.RemovedPolicy(policyId)
                    }

                    // This case receives the whole key map rather than selected fields, so it can
                    // read any key the message carried.
                    GenericPushType.COLLECTIVE_MESSAGE -> {
                        PNGenPayload.CollectiveMessage(
                            map,
                            pushSupport = pushSupport
                        )
                    }

                    else -> null
                }
            } else null
        }
    }

    /**
     * Flattens the FCM data and any notification title and body into one Bundle, registers it with
     * pushSupport, and wraps it for the caller.
     */
    private fun parseGenericPush(remoteMessage: RemoteMessage): PNPayload {
        val data = Bundle()
        for (e in remoteMessage.data.entries) {
            data.putString(e.key, e.value)
        }
        // These keys are written after the data entries, so a data key named notification_body or
        // notification_title is overwritten; a null title or body is stored as null.
        remoteMessage.notification?.let { nfc ->
            data.putString("notification_body", nfc.body)
            data.putString("notification_title", nfc.title)
        }
        // The marker is set last so that payloadFactory can recognise this Bundle even if the data
        // carried its own PayloadType key.
        data.putString("PayloadType", "BUNDLE")
        // The Bundle is registered before it is returned, so pushSupport holds the same instance
        // that the caller receives inside PNDataRawBundle.
        pushSupport.addBundle(data)
        return PNDataRawBundle(data)
    }

    /**
     * Returns null for an empty JSON parser so that parse(String) can go on to try XML. Otherwise
     * each optString result that is null is stored as an empty string.
     */
    private fun parseJson(jsonParser: JsonParser): PNData? {
        if (jsonParser.isEmpty()) return null
        val pnData = PNData(pushSupport)
        pnData.setOperationName(
            jsonParser.optString(PushNotificationConst.OPERATION_ID.get(pnData.pushSupport))
                ?: "")
        pnData.setOrgId(
            jsonParser.optString(PushNotificationConst.ORGANIZATION_ID.get(pnData.pushSupport))
                ?: "")
        pnData.setPid(
            jsonParser.optString(PushNotificationConst.PID.get(pnData.pushSupport)) ?: "")
        pnData.setUserId(
            jsonParser.optString(PushNotificationConst.USER_ID.get(pnData.pushSupport)) ?: "")
        // The SOS incident key is consulted only when the plain incident key is absent; when both
        // are missing the value is an empty string.
        pnData.setIncidentId(
            jsonParser.optString(PushNotificationConst.INCIDENT_ID.get(pnData.pushSupport))
                ?: jsonParser.optString(
                    PushNotificationConst.SOS_INCIDENT_ID.get(pnData.pushSupport)
                ) ?: "")
        pnData.setTimeLeft(
            jsonParser.optString(PushNotificationConst.TIME_LEFT.get(pnData.pushSupport)) ?: "")
        pnData.escortActivationTime = jsonParser.optString(
            PushNotificationConst.ESCORT_ACTIVATION_TIME.get(pnData.pushSupport)
        )
            ?: ""
        pnData.setActionType(
            jsonParser.optString(PushNotificationConst.ACTION_TYPE.get(pnData.pushSupport))
                ?: "")
        pnData.setTestId(
            jsonParser.optString(PushNotificationConst.MESSAGE_ID.get(pnData.pushSupport))
                ?: "")
        pnData.setPriority(
            jsonParser.optString(PushNotificationConst.PRIORITY.get(pnData.pushSupport)) ?: "")
        pnData.setTestPriority(jsonParser.optString(
            PushNotificationConst.MESSAGE_PRIORITY.get(pnData.pushSupport)
        )
            ?: "")
        pnData.putAttribute(
            PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport),
            jsonParser.optString(
                PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport)
            ) ?: ""
        )
        pnData.putAttribute(
            PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport),
            jsonParser.optString(
                PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport)
            ) ?: ""
        )
        pnData.wakeUpCall = jsonParser.getStringOrDefault(PushNotificationConst.WAKEUP_TEXT.get(pnData.pushSupport), "")
        pnData.setReason(
            jsonParser.optString(PushNotificationConst.CLOSE_REASON_ID.get(pnData.pushSupport))
                ?: "")
        // When the update type key is absent, getInt falls back to -1, which is passed to
        // UpdateType.valueOf just as in parseMap.
        pnData.updateType = PNData.UpdateType.valueOf(
            jsonParser.getInt(
                PushNotificationConst.UPDATE_TYPE.get(
                    pnData.pushSupport
                ), -1
            )
        )
        pnData.setSlaIncidentId(
            jsonParser.optString(
                PushNotificationConst.SLA_INCIDENT_ID.get(pnData.pushSupport)
            ) ?: ""
        )

        return pnData
    }

    /**
     * Reads fields from a flat string map. For PUSH_NEW that map is the FCM data itself; for other
     * variants it is the JSON decoded from the "payload_v1" entry.
     */
    private fun parseMap(remoteMessage: RemoteMessage): PNData {
        val pnData = PNData(pushSupport)
        val map: Map<String, String?>
        // If "payload_v1" is missing or fails to decode, toMapFromJson returns an empty map and
        // every field below takes its default.
        if (pnData.pushSupport == PushSupport.PUSH_NEW) {
            map = remoteMessage.data
        } else {
            map = toMapFromJson(remoteMessage.data["payload_v1"])
        }

        pnData.setOperationName(
            map[PushNotificationConst.OPERATION_ID.get(pnData.pushSupport)] ?: "")
        pnData.setOrgId(
            map[PushNotificationConst.ORGANIZATION_ID.get(pnData.pushSupport)] ?: "")
        pnData.setPid(map[PushNotificationConst.PID.get(pnData.pushSupport)] ?: "")
        pnData.setUserId(map[PushNotificationConst.USER_ID.get(pnData.pushSupport)] ?: "")
        // The incident id falls back to the SOS incident key. For example, data with only the SOS
        // key set to "77" gives "77".
        pnData.setIncidentId(
            map[PushNotificationConst.INCIDENT_ID.get(pnData.pushSupport)]
                ?: map[PushNotificationConst.SOS_INCIDENT_ID.get(pnData.pushSupport)] ?: "")
        pnData.setTimeLeft(map[PushNotificationConst.TIME_LEFT.get(pnData.pushSupport)] ?: "")
        pnData.escortActivationTime =
            map[PushNotificationConst.ESCORT_ACTIVATION_TIME.get(pnData.pushSupport)] ?: ""
        pnData.setActionType(
            map[PushNotificationConst.ACTION_TYPE.get(pnData.pushSupport)] ?: "")
        pnData.setTestId(
            map[PushNotificationConst.MESSAGE_ID.get(pnData.pushSupport)] ?: "")
        pnData.setPriority(map[PushNotificationConst.PRIORITY.get(pnData.pushSupport)] ?: "")
        pnData.setTestPriority(
            map[PushNotificationConst.MESSAGE_PRIORITY.get(pnData.pushSupport)]
                ?: "")
        pnData.putAttribute(
            PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport),
            map[PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport)] ?: ""
        )
        pnData.putAttribute(
            PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport),
            map[PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport)] ?: ""
        )
        pnData.wakeUpCall = map[PushNotificationConst.WAKEUP_TEXT.get(pnData.pushSupport)] ?: ""
        pnData.setReason(
            map[PushNotificationConst.CLOSE_REASON_ID.get(pnData.pushSupport)] ?: "")
        // A missing or non-numeric code becomes -1, for example "x" gives -1, so valueOf always
        // receives an Int here.
        val updateTypeCode =
            map[PushNotificationConst.UPDATE_TYPE.get(pnData.pushSupport)]?.toIntOrNull() ?: -1
        pnData.updateType = PNData.UpdateType.valueOf(updateTypeCode)
        pnData.setReminderActivateType(
            map[PushNotificationConst.REMINDER_ACTIVATE_TYPE.get(pnData.pushSupport)] ?: "")
        // slaIncidentId is numeric on this path and defaults to -1L; parseJson and
        // parseVerbosePNData instead pass it as a string through setSlaIncidentId.
        pnData.slaIncidentId =
            map[PushNotificationConst.SLA_INCIDENT_ID.get(pnData.pushSupport)]?.toLongOrNull()
                ?: -1L
        // body is left null when the key is absent, unlike the string fields above, which default
        // to "".
        pnData.body =
            map[PushNotificationConst.BODY.get(pnData.pushSupport)]

        return pnData
    }

    /**
     * Legacy messages that lack "payload_v1" carry their fields directly in the data map, so they
     * take the verbose path. Every other message goes through parseMap.
     */
    private fun parseMapByVariant(remoteMessage: RemoteMessage): PNData {
        if (pushSupport == PushSupport.PUSH_LEGACY && !remoteMessage.data.containsKey("payload_v1")) {
            return parseVerbosePNData(remoteMessage)
        } else {
            return parseMap(remoteMessage)
        }
    }

    /**
     * Parses the plain legacy data map into VerbosePNData, which adds the raw message text, a
     * description and an incident kind name to the usual fields.
     */
    private fun parseVerbosePNData(remoteMessage: RemoteMessage): VerbosePNData {
        val pnData = VerbosePNData(PNData(pushSupport))
        val map: Map<String, String?> = remoteMessage.data
        // The whole data map is kept as a single ";"-joined string, so the original message stays
        // available alongside the parsed fields.
        pnData.rawData = PNData.RawData(MapStringUtils.join(map, ";"))
        pnData.setOperationName(
            map[PushNotificationConst.OPERATION_ID.get(pnData.pushSupport)] ?: "")
        pnData.setOrgId(
            map[PushNotificationConst.ORGANIZATION_ID.get(pnData.pushSupport)] ?: "")
        pnData.setPid(map[PushNotificationConst.PID.get(pnData.pushSupport)] ?: "")
        // If the user id key is absent, the literal "Id" key is used instead, and "" when neither
        // is present.
        pnData.setUserId(
            map[PushNotificationConst.USER_ID.get(pnData.pushSupport)]
                ?: map["Id"]
                ?: "")
        pnData.setIncidentId(
            map[PushNotificationConst.INCIDENT_ID.get(pnData.pushSupport)]
                ?: map[PushNotificationConst.SOS_INCIDENT_ID.get(pnData.pushSupport)]
                ?: map[PushNotificationConst.INCIDENT_ID.get(pnData.pushSupport)]
                ?: "")
        pnData.setTimeLeft(map[PushNotificationConst.TIME_LEFT.get(pnData.pushSupport)] ?: "")
        pnData.escortActivationTime =
            map[PushNotificationConst.ESCORT_ACTIVATION_TIME.get(pnData.pushSupport)] ?: ""
        pnData.setActionType(
            map[PushNotificationConst.ACTION_TYPE.get(pnData.pushSupport)] ?: "")
        pnData.setTestId(
            map[PushNotificationConst.MESSAGE_ID.get(pnData.pushSupport)] ?: "")
        pnData.setPriority(map[PushNotificationConst.PRIORITY.get(pnData.pushSupport)] ?: "")
        pnData.setTestPriority(
            map[PushNotificationConst.MESSAGE_PRIORITY.get(pnData.pushSupport)]
                ?: "")
        pnData.setReminderActivateType(
            map[PushNotificationConst.REMINDER_ACTIVATE_TYPE.get(pnData.pushSupport)] ?: "")
        pnData.putAttribute(
            PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport),
            map[PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport)] ?: ""
        )
        pnData.putAttribute(
            PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport),
            map[PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnData.pushSupport)] ?: ""
        )
        pnData.wakeUpCall = map[PushNotificationConst.WAKEUP_TEXT.get(pnData.pushSupport)] ?: ""
        pnData.setReason(
            map[PushNotificationConst.CLOSE_REASON_ID.get(pnData.pushSupport)] ?: "")
        // description and incidentKindName come from the Verbose key set and stay null when
        // absent.
        pnData.description =
            map[PushNotificationConst.Verbose.TEST_MESSAGE.get(pnData.pushSupport)]
        pnData.incidentKindName =
            map[PushNotificationConst.Verbose.TEST_HEADER.get(pnData.pushSupport)]
        // Here a missing or non-numeric value reaches valueOf as null, not -1 as in parseMap.
        pnData.updateType =
            PNData.UpdateType.valueOf(map[PushNotificationConst.UPDATE_TYPE.get(pnData.pushSupport)]?.toIntOrNull())
        pnData.setSlaIncidentId(map[PushNotificationConst.SLA_INCIDENT_ID.get(pnData.pushSupport)] ?: "")
        return pnData
    }

    /**
     * Extracts flat <tag>value</tag> pairs and fills PNData from them. Any exception during
     * extraction or filling makes the method return null, so parse(String) falls back to an empty
     * PNData.
     */
    private fun parseXml(sourceXml: String?): PNData? {
        try {
            // Only elements without nested tags match, and the closing tag name is not compared to
            // the opening one. With duplicate tags toMap keeps the last, so
            // "<PID>4</PID><PID>7</PID>" gives PID "7".
            val xmlFields: Map<String, String> =
                Regex("<(\\w+)>([^<]*)</\\w+>").findAll(sourceXml ?: "")
                    .filter { it.groupValues.size == 3 }
                    .map { it.groupValues[1] to it.groupValues[2] }.toMap()
            val pnd = PNData(pushSupport)


            pnd.setOperationName(
                tagData(xmlFields, PushNotificationConst.OPERATION_ID.get(pnd.pushSupport)))
            pnd.setOrgId(
                tagData(xmlFields, PushNotificationConst.ORGANIZATION_ID.get(pnd.pushSupport)))
            pnd.setPid(tagData(xmlFields, PushNotificationConst.PID.get(pnd.pushSupport)))
            pnd.setUserId(tagData(xmlFields, PushNotificationConst.USER_ID.get(pnd.pushSupport)))
            pnd.setIncidentId(
                tagData(xmlFields, PushNotificationConst.INCIDENT_ID.get(pnd.pushSupport)))
            pnd.setTimeLeft(tagData(xmlFields, PushNotificationConst.TIME_LEFT.get(pnd.pushSupport)))
            pnd.escortActivationTime = tagData(
                xmlFields,
                PushNotificationConst.ESCORT_ACTIVATION_TIME.get(pnd.pushSupport)
            )
            pnd.setActionType(tagData(xmlFields, PushNotificationConst.ACTION_TYPE.get(pnd.pushSupport)))
            pnd.setTestId(tagData(xmlFields, PushNotificationConst.MESSAGE_ID.get(pnd.pushSupport)))
            pnd.setPriority(tagData(xmlFields, PushNotificationConst.PRIORITY.get(pnd.pushSupport)))
            pnd.setTestPriority(
                tagData(xmlFields, PushNotificationConst.MESSAGE_PRIORITY.get(pnd.pushSupport)))
            pnd.putAttribute(
                PushNotificationConst.IS_SOS_CLOSED.get(pnd.pushSupport),
                tagData(xmlFields, PushNotificationConst.IS_SOS_CLOSED.get(pnd.pushSupport))
            )
            pnd.putAttribute(
                PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnd.pushSupport),
                tagData(
                    xmlFields,
                    PushNotificationConst.INCIDENT_DESCRIPTION_ATTR.get(pnd.pushSupport)
                )
            )
            pnd.wakeUpCall =
                tagData(
                    xmlFields,
                    PushNotificationConst.WAKEUP_TEXT.get(pnd.pushSupport)
                )
            pnd.setReason(
                tagData(xmlFields, PushNotificationConst.CLOSE_REASON_ID.get(pnd.pushSupport)))
            pnd.updateType = PNData.UpdateType.valueOf(
                tagData(xmlFields, PushNotificationConst.UPDATE_TYPE.get(pnd.pushSupport)).toIntOrNull()
            )

            return pnd
        } catch (e: Exception) {
            // Returning null rather than rethrowing lets the caller's elvis chain supply a
            // default.
            return null
        }


    }


    /**
     * Missing tags read as "", so XML fields share the empty-string default used by the map
     * parsers.
     */
    private fun tagData(map: Map<String, String>, tag: String): String {
        return map[tag] ?: ""
    }

    /**
     * For PUSH_NEW the value must be purely numeric, for example "200" gives 200. For other
     * variants a leading "mmis_" is stripped first, so "mmis_150" gives 150. Null or non-numeric
     * input gives null.
     */
    fun getOperationId(operationName: String?): Int? {
        return when (pushSupport) {
            PushSupport.PUSH_NEW -> operationName?.toIntOrNull()
            else -> operationName?.removePrefix("mmis_")?.toIntOrNull()
        }
    }

    /**
     * Decodes the legacy "payload_v1" string into a flat string map and returns an empty map for
     * null input or when Gson fails.
     */
    private fun toMapFromJson(jsonString: String?): Map<String, String> =
        if (jsonString != null) {
            // Drop the trailing character and the "{ s_t =" wrapper before parsing
            val jsonUpdated = jsonString.trim()
                .substring(0, jsonString.trim().length - 1)
                .replace("{ s_t =", "")
            // Worked example: { s_t ={"a":"1"}} loses its last brace and the wrapper, leaving
            // {"a":"1"}, which decodes to a=1.
            try {
                val retMap: Map<String, String> = Gson().fromJson(
                    jsonUpdated,
                    object : TypeToken<HashMap<String, String>>() {}.type
                )
                retMap
            } catch (e: Exception) {
                // The failure is logged and recorded in Crashlytics, not thrown, so parseMap still
                // gets a usable empty map.
                FirebaseCrashlytics.getInstance().log("PushNotificationParser failed to parse JSON in toMapFromJson line 107")
                FirebaseCrashlytics.getInstance().recordException(e)
                emptyMap()
            }

        } else {
            emptyMap()
        }

    /**
     * Returns null only when the message has no data. Any other message yields a payload, even
     * when its fields are all defaults.
     */
    fun parse(remoteMessage: RemoteMessage): PNPayload? {
        if (remoteMessage.data.isEmpty()) {
            return null
        }
        AppLog.debug("Print data: ${remoteMessage.data}")

        // A null or unrecognised operation id falls to the else branch, so unknown operations are
        // still parsed as PNData.
        return when (getOperationId(remoteMessage.data[PushNotificationConst.OPERATION_ID.get(pushSupport)])) {
            200 -> parseGenericPush(remoteMessage)
            // PTT messages are not parsed here; the raw data map is handed to PTTPNData as-is.
            150 -> PTTPNData(remoteMessage.data, pushSupport)
            else -> parseMapByVariant(remoteMessage)
        }
    }

    /**
     * Never returns null. A JSON result wins, XML is tried only when JSON yields nothing, and an
     * empty PNData is the final fallback.
     */
    fun parse(payload: String): PNData = parseJson(JsonParser(payload)) ?: parseXml(payload) ?: PNData(pushSupport)
}
