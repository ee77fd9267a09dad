/*
 * Holds location tracking settings for each setting type, keyed in an EnumMap by SettingType, and
 * reads and writes them as JSON. Each Item stores a configured accuracy and rate. When an Item
 * carries a FullPolicy.Valid, its accuracy, rate and retention getters take values from that
 * policy for routine-type settings. Items enter through fromJson in one of two layouts: server
 * syntax, with nested ids and no policy, or local syntax, with flat ids and an embedded policy.
 * toJson writes the flat local form back, and getLocationPolicy falls back to a shared silent Item
 * when a type has no entry.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import com.belrorix.android.apis.features.policies.model.FullPolicy
import java.util.EnumMap
import json.JsonParser
import json.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocationPolicyData {
    /**
     * accuracyId is the value written to JSON and matched by valueOf, so ids start at 1 with NONE.
     */
    enum class AccuracyType(val accuracyId: Int) {
        NONE(1),  // no location
        LOW(2),
        BALANCED(3),
        HIGH(4);

        companion object {
            /**
             * Branches are checked in order, so a shared bound goes to the finer class: 50 gives
             * HIGH and 2000 gives BALANCED. Negative values and anything above 40,000,000 give
             * NONE.
             */
            fun fromMeters(accuracy: Int): AccuracyType {
                return if (accuracy in 0..50) {
                    HIGH
                } else if (accuracy in 50..2000) {
                    BALANCED
                } else if (accuracy in 2000..40_000_000) {
                    LOW
                } else {
                    NONE
                }
            }

            /**
             * A null id, or any id without a matching constant (such as the -1 the parsers use for
             * a missing field), yields NONE instead of throwing.
             */
            fun valueOf(id: Int?): AccuracyType {
                return values().find { id != null && it.accuracyId == id } ?: NONE
            }
        }
    }

    /**
     * One location setting. The configured values are what gets serialized, while the public
     * accuracyType and rateSec getters may replace them with values from the attached policy.
     */
    class Item {

        val settingType: SettingType
        var fullPolicy: FullPolicy
        private val configuredAccuracy: AccuracyType
        private val configuredRate: Double // in seconds
        val disabled: Boolean

        constructor(settingType: SettingType, accuracyType: AccuracyType, rateSec: Double, disabled: Boolean, policy: FullPolicy = FullPolicy.None) {
            this.settingType = settingType
            this.configuredAccuracy = accuracyType
            this.configuredRate = rateSec
            this.disabled = disabled
            this.fullPolicy = policy
        }

        /**
         * serverSyntax selects the nested id layout and leaves the policy as None. A missing Rate
         * becomes INVALID_RATE and a missing Disabled becomes false.
         */
        constructor(jsonObject: JSONObject, serverSyntax: Boolean) {
            settingType = parseSettingType(jsonObject, serverSyntax)
            configuredAccuracy = parseAccuracy(jsonObject, serverSyntax)
            configuredRate = JsonParser(jsonObject).getDouble(RATE, INVALID_RATE)
            disabled = JsonParser(jsonObject).getBoolean(DISABLED, false)
            fullPolicy = parsePolicy(jsonObject, serverSyntax)
        }

        /**
         * Returns a new Item whose defaults come from the configured accuracy and rate, not from
         * the policy-derived getters, so an unchanged copy serializes the same values.
         */
        fun mutatedWith(settingType: SettingType = this.settingType, accuracy: AccuracyType = configuredAccuracy, intervalSec: Double = this.configuredRate, disabled: Boolean = this.disabled, policy: FullPolicy = fullPolicy): Item {
            return Item(settingType = settingType, accuracyType = accuracy, rateSec = intervalSec, disabled = disabled, policy = policy)
        }

        /**
         * The policy is used only when it is Valid and the setting type is in routineTypes. For
         * example, a policy accuracy of 2 becomes id 3, which is BALANCED, and a missing
         * androidSpecific block gives valueOf(null), which is NONE.
         */
        val accuracyType: AccuracyType
            get() {
                val policy = fullPolicy as? FullPolicy.Valid ?: return configuredAccuracy
                return if (settingType !in routineTypes) {
                    configuredAccuracy
                } else {
                    // Policy accuracy is 0-indexed while accuracy ids start at 1
                    AccuracyType.valueOf(policy.policyItem.locationTracking?.androidSpecific?.accuracy?.plus(1))
                }
            }

        /**
         * The policy's intervalSeconds replaces the configured rate only for routine types whose
         * policy has an androidSpecific block. Otherwise the configured rate is returned, which
         * may be INVALID_RATE.
         */
        val rateSec: Double
            get() {
                val policy = fullPolicy as? FullPolicy.Valid ?: return configuredRate
                val policySettings = policy.policyItem.locationTracking?.androidSpecific
                return if (settingType in routineTypes && policySettings != null) {
                    policySettings.intervalSeconds
                } else {
                    configuredRate
                }
            }

        /**
         * Null when there is no valid policy or the type is outside retentionTypes. For types
         * inside it, a missing retentionDays is reported as 0, not null.
         */
        val locationRetentionDays: Int?
            get() {
                val policy = fullPolicy as? FullPolicy.Valid ?: return null
                if (settingType in retentionTypes) {
                    return policy.policyItem.locationTracking?.androidSpecific?.retentionDays ?: 0
                }
                return null
            }

        /**
         * These three getters use a plain cast, so fullPolicy must be FullPolicy.Valid when they
         * are read; hasPolicy tells whether it is.
         */
        val bluetoothDistanceMeters: Float?
            get() = (fullPolicy as FullPolicy.Valid).policyItem.locationTracking?.bt?.distanceMeters

        val bluetoothDetentionDays: Int?
            get() = (fullPolicy as FullPolicy.Valid).policyItem.locationTracking?.bt?.detentionDays

        val bluetoothDurationInMinutes: Int?
            get() = (fullPolicy as FullPolicy.Valid).policyItem.locationTracking?.bt?.durationMinutes

        val policyName: String?
            get() = (fullPolicy as? FullPolicy.Valid)?.policyItem?.policyDetails?.name

        val policyColorCode: String?
            get() = (fullPolicy as? FullPolicy.Valid)?.policyItem?.policyDetails?.colorCode

        fun hasBTSpecific(): Boolean =
            (fullPolicy as? FullPolicy.Valid)?.policyItem?.locationTracking?.bt != null

        fun hasPolicy(): Boolean = fullPolicy is FullPolicy.Valid

        /**
         * Writes the flat local syntax that the JSON constructor reads back with serverSyntax
         * false. It stores the configured values rather than the policy-derived ones and lets the
         * policy add its own fields to the same object.
         */
        fun toJson(): JSONObject {
            return JSONObject().apply {
                try {
                    put(SETTING_TYPE, settingType.settingId)
                    put(ACCURACY, configuredAccuracy.accuracyId)
                    put(RATE, configuredRate)
                    put(DISABLED, disabled)
                    fullPolicy.toJson(this)
                } catch (ex: JSONException) {
                    ex.message
                }
            }
        }

        /**
         * Rate shows the policy-derived rateSec, while Accuracy shows the configured value.
         */
        override fun toString(): String {
            return "SettingType=${settingType.name}, Policy=${fullPolicy.getDebugName()}, Rate=$rateSec [sec], Disabled=$disabled, Accuracy=${configuredAccuracy.name}"
        }

        companion object {
            const val TAG = "Item"

            const val SETTING_TYPE = "SettingType"
            const val ACCURACY = "Accuracy"
            const val ACCURACY_LEVEL_ID = "AccuracyLevelId"
            const val TYPE_ID = "TypeId"
            const val RATE = "Rate"
            const val DISABLED = "Disabled"

            /**
             * Setting types whose accuracy and rate may come from the policy. retentionTypes adds
             * SILENT, which affects locationRetentionDays only.
             */
            private val routineTypes = setOf(
                SettingType.ROUTINE,
                SettingType.ROUTINE_RESPONDER,
                SettingType.ROUTINE_REPORTER,
                SettingType.IN_ESCORT,
                SettingType.INVALID
            )
            private val retentionTypes = routineTypes + SettingType.SILENT

            const val INVALID_RATE = -1.0

            // Server syntax nests the ids inside sub-objects
            private fun parseSettingType(jsonObject: JSONObject, serverSyntax: Boolean): SettingType {
                // The server form reads TypeId inside a SettingType object, and the local form
                // reads a flat SettingType int. A missing value in either form gives -1, and so
                // INVALID.
                return if (serverSyntax) {
                    SettingType.valueOf(
                        JsonParser(jsonObject)
                            .getParser("SettingType")
                            .getInt(TYPE_ID, -1)
                    )
                } else {
                    SettingType.valueOf(JsonParser(jsonObject).getInt(SETTING_TYPE, -1))
                }
            }

            private fun parseAccuracy(jsonObject: JSONObject, serverSyntax: Boolean): AccuracyType {
                return if (serverSyntax) {
                    AccuracyType.valueOf(
                        JsonParser(jsonObject)
                            .getParser(ACCURACY)
                            .getInt(ACCURACY_LEVEL_ID, -1)
                    )
                } else {
                    AccuracyType.valueOf(JsonParser(jsonObject).getInt(ACCURACY, -1))
                }
            }

            /**
             * Server entries start with FullPolicy.None. Because fullPolicy is a var,
             * toJson(FullPolicy) or mutatedWith can attach a policy afterwards.
             */
            private fun parsePolicy(jsonObject: JSONObject, serverSyntax: Boolean): FullPolicy {
                return if (serverSyntax) {
                    FullPolicy.None
                } else {
                    FullPolicy.fromJson(jsonObject)
                }
            }
        }

    }

    /**
     * Holds at most one Item per setting type, and fromJson overwrites an entry when a type
     * repeats.
     */
    private val policyMap = EnumMap<SettingType, Item>(SettingType::class.java)

    /**
     * IN_ESCORT without an entry takes the IN_SOS entry, which in turn falls back to silentPolicy.
     * Every other missing type, SILENT included, gets silentPolicy.
     */
    fun getLocationPolicy(type: SettingType): Item {
        return policyMap[type] ?: when (type) {
            SettingType.SILENT -> silentPolicy
            SettingType.IN_ESCORT -> getLocationPolicy(SettingType.IN_SOS)
            else -> {
                silentPolicy
            }
        }
    }

    companion object {
        /**
         * A single shared instance: SILENT, accuracy NONE, INVALID_RATE, not disabled, and no
         * policy.
         */
        val silentPolicy : Item by lazy {
            Item(SettingType.SILENT, AccuracyType.NONE, Item.INVALID_RATE, false)
        }
    }

    fun isValid() = policyMap.isNotEmpty()

    /**
     * Reads the LocationSettingEntities array in server syntax; if that array is absent, the map
     * is left unchanged.
     */
    fun fromJson(jsonObject: JSONObject): LocationPolicyData =
        fromJson(jsonObject.optJSONArray("LocationSettingEntities"), true)

    /**
     * Merges into the existing map rather than clearing it, with later items replacing earlier
     * ones of the same type. Returns this so calls can be chained.
     */
    fun fromJson(jsonArray: JSONArray?, fromServer: Boolean): LocationPolicyData {
        jsonArray?.let { array ->
            JsonUtils.mapObjects(array) { Item(it, fromServer) }?.let { items ->
                items.forEach { policyMap[it.settingType] = it }
            }
        }
        return this
    }

    fun toJson(): JSONArray {
        val objs = JSONArray()
        policyMap.values.forEach { objs.put(it.toJson()) }
        return objs
    }

    /**
     * Assigns the given policy to every stored item before serializing, so the items keep that
     * policy after the call returns.
     */
    fun toJson(fullPolicy: FullPolicy): JSONArray {
        val objs = JSONArray()
        policyMap.values.forEach { loc ->
            loc.fullPolicy = fullPolicy
                objs.put(loc.toJson())
        }
        return objs
    }

    override fun toString(): String {
        return "PolicyMap(${policyMap.size}): " +
                policyMap.entries.joinToString(", ") { "{ ${it.key.name}:${it.value}" }
    }

    /**
     * settingId is the integer used in both JSON syntaxes. valueOf maps unknown ids, including the
     * -1 missing-field default, to INVALID.
     */
    enum class SettingType(val settingId: Int) {
        SILENT(0),
        ROUTINE_RESPONDER(1),
        ROUTINE_REPORTER(2),
        IN_SOS(3),
        EN_ROUTE(4),
        ON_SCENE(5),
        BEACONS_RATE(6),
        IN_ESCORT(7),
        ROUTINE(8),
        INVALID(100);

        companion object {
            fun valueOf(id: Int): SettingType {
                return SettingType.values().firstOrNull { it.settingId == id } ?: INVALID
            }
        }
    }

}
