/*
 * Data model for a policy document, mapped to JSON keys through Gson's SerializedName annotations.
 * The top-level item holds an id and details, plus optional sections for location tracking,
 * location sharing, cross-check actions, geofences, mobile locations, entry and exit rules,
 * limitations and user updates. Validity checks are local: the top-level isValid looks only at the
 * id, and Rule.isValid delegates to RuleAddress.isValid. GeofenceCrossingActions has its own
 * checks for consistency and for having no action.
 */
package com.belrorix.android.apis.features.policies.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * id and policyDetails are the only non-null, non-defaulted fields. Because those two have no
 * defaults, the class has no no-arg constructor, so when Gson builds it the Kotlin defaults are
 * not applied: a missing PolicyType or DynamicStatusId arrives as null, not 0.
 */
data class PolicyFullItem(
    @SerializedName("_id") val id: String,
    @SerializedName("PolicyDetails") val policyDetails: PolicyDetails,
    @SerializedName("LocationTracking") val locationTracking: LocationTracking? = null,
    @SerializedName("CrossCheckingAPIId") val crossCheckingApiId: String? = null,
    @SerializedName("CrossCheckMatchActions") val crossCheckActions: CrossCheckMatchActions? = null,
    @SerializedName("LocationSharing") val locationSharing: LocationSharing? = null,
    @SerializedName("GeofenceSettings") val geofenceSettings: GeofenceSettings? = null,
    @SerializedName("MobileLocations") val mobileLocations: MobileLocations? = null,
    @SerializedName("Rules") val rules: Rules? = null,
    @SerializedName("Limitations") val limitations: Limitations? = null,
    @SerializedName("PolicyType") val policyType: Int? = 0,
    @SerializedName("DynamicStatusId") val dynamicStatusId: Int? = 0,
    @SerializedName("UserUpdates") val userUpdates: List<UserUpdateRecord>? = null,

    @SerializedName("UserPolicyTriggers") val userPolicyTriggers: List<UserPolicyTriggers>? = null,

    @SerializedName("UserUpdatesToReport") val userUpdatesToReport: List<Int>? = null,
    @SerializedName("UserUpdatesTypesToReport") val userUpdatesTypesToReport: List<UserUpdateRecord>? = null

) {

    /**
     * This record type is used by both userUpdates and userUpdatesTypesToReport, while
     * userUpdatesToReport holds only integer ids. StatusAction is kept as a raw Int.
     */
    data class UserUpdateRecord(
        @SerializedName("DynamicStatusId") val dynamicStatusId: Int,
        @SerializedName("StatusDesc") val statusDesc: String,
        @SerializedName("IconCodeId") val iconCodeId: Int,
        @SerializedName("IconUrl") val iconUrl: String,
        @SerializedName("FormatId") val formatId: Int,
        @SerializedName("SendLocation") val sendLocation: Boolean,
        @SerializedName("TemplateId") val templateId: Int,
        @SerializedName("StatusAction") val statusActionAsInt: Int,
        @SerializedName("AllowText") val allowText: Boolean? = null,
    )

    /**
     * Pairs an update id with a trigger type, both kept as raw integers.
     */
    data class UserPolicyTriggers(
        @SerializedName("UserUpdateId") val userUpdateId: Int,
        @SerializedName("UserPolicyTriggerType") val userPolicyTriggerType: Int
    )

    /**
     * Every parameter has a default, so Kotlin also generates a no-arg constructor, and disabled
     * reads false when the key is absent.
     */
    data class LocationTracking(
        @SerializedName("Disabled") val disabled: Boolean = false,
        @SerializedName("Android") val androidSpecific: AndroidSpecific? = null,
        @SerializedName("BT") val bt: BTSpecific? = null
    ){
        /**
         * The interval arrives in both minutes and seconds as doubles, and nothing here reconciles
         * the two.
         */
        data class AndroidSpecific(
            @SerializedName("IntervalInMinutes") val intervalMinutes: Double,
            @SerializedName("IntervalInSeconds") val intervalSeconds: Double,
            @SerializedName("AccuracyLevel") val accuracy: Int,
            @SerializedName("RetentionDays") val retentionDays: Int
        )

        /**
         * The JSON key "RetentionDays" is stored in detentionDays.
         */
        data class BTSpecific(
            @SerializedName("DistanceInMeters") val distanceMeters: Float,
            @SerializedName("DurationInMinutes") val durationMinutes: Int,
            @SerializedName("RetentionDays") val detentionDays: Int,
        )

    }

    /**
     * Access control can arrive as a single object, a list or an id string, and any of them may be
     * null.
     */
    data class PolicyDetails(
        @SerializedName("Name") val name: String? = null,
        @SerializedName("ColorCode") val colorCode: String? = null,
        @SerializedName("ColorName") val colorName: String? = null,
        @SerializedName("Restrictions") val restrictions: String? = null,
        @SerializedName("Privileges") val privileges: String? = null,
        @SerializedName("AccessControl") val accessControl: AccessControlData? = null,
        @SerializedName("AccessControls") val accessControls: List<AccessControlData>? = null,
        @SerializedName("AccessControlID") val accessControlId: String? = null
    )


    data class AccessControlData(
        @SerializedName("_id") val id: String,
        @SerializedName("OrganizationId") val orgId: Int,
        @SerializedName("Name") val name: String,
    )

    /**
     * Only shareWithServer is non-null; the API id and the prompt flag may be missing.
     */
    data class LocationSharing(
        @SerializedName("ShareWithServer") val shareWithServer: Boolean,
        @SerializedName("SharingAPIId") val sharingApiId: String?,
        @SerializedName("PromptUser") val promptUser: Boolean?
    )

    data class CrossCheckMatchActions(
        @SerializedName("PromptUser") val promptUser: Boolean,
        @SerializedName("EmailOrSMSUser") val emailOrSendUser: Boolean,
        @SerializedName("AlertTypeID") val alertTypeId: String?,
        @SerializedName("SwitchPolicyID") val switchToPolicyId: String?,
        @SerializedName("SendAlert") val sendAlert: Boolean
    )

    /**
     * The polygon id and address lists are declared non-null, so callers do not null-check them.
     */
    data class GeofenceSettings(
        @SerializedName("UserHomeAddress") val userHomeAddress: Boolean,
        @SerializedName("UserAddressRadius") val userAddressRadius: Int,
        @SerializedName("UserResidencePolygon") val userResidencePolygon: Boolean,
        @SerializedName("OrgPolygonID") val orgPolygonId: List<Int>,
        @SerializedName("Addresses") val addresses: List<Address>
    ) {
        data class Address(
            @SerializedName("Lat") val lat: Double,
            @SerializedName("Long") val lon: Double,
            @SerializedName("Address") val address: String,
            @SerializedName("AddressRadius") val addressRadius: Int,
        )
    }

    /**
     * All three fields default to -1, which stands for a value that was not supplied. With all
     * defaults present there is a no-arg constructor, so those defaults survive missing keys.
     */
    data class MobileLocations(
        @SerializedName("OverlapTimeInMin") val overlapTimeMin: Int = -1,
        @SerializedName("OverlapDistanceInMeters") val distanceMeters: Int = -1,
        @SerializedName("HistoryRetentionInDays") val retentionPeriodDays: Int = -1,
    )

    /**
     * MaxUsersNumbers is required, while MaxUsersPercent may be null.
     */
    data class Limitations(
        @SerializedName("MaxUsersNumbers") val MaxUsersNumbers: Int,
        @SerializedName("MaxUsersPercent") val MaxUsersPercent: Int?,
    )

    /**
     * Entry and exit lists are nullable independently, so either one can be absent on its own.
     */
    data class Rules(
        @SerializedName("EntryRules") val entryRules: List<Rule>?,
        @SerializedName("ExitRules") val exitRules: List<Rule>?,
    ) {

        /**
         * Action defaults to 0. Validity depends on the address only, not on the crossing actions
         * or the switch target.
         */
        data class Rule(
            @SerializedName("RuleAddress") val ruleAddress: RuleAddress,
            @SerializedName("Action") val action: Int = 0,
            @SerializedName("SwitchToPolicyId") val switchToPolicyId: String? = null,
            @SerializedName("GeofenceCrossingActions") val geofenceCrossingActions: GeofenceCrossingActions?
        ) {
            fun isValid(): Boolean {
                return ruleAddress.isValid()
            }
        }


        data class RuleAddress(
            @SerializedName("Lat") val lat: Double?,
            @SerializedName("Long") val lon: Double?,
            @SerializedName("Address") val address: String? = null,
            @SerializedName("PrimaryAddress") val isPrimary: Boolean = false,
            @SerializedName("AddressRadius") val radius: Float? = null,
            @SerializedName("PolygonId") val polygonId: Int? = null
        ) {

            // Non-primary addresses additionally need a polygon id
            fun isValid(): Boolean {
                // Coordinates of exactly 0.0 count as missing, and the radius must be positive.
                // For example, lat 32.1, lon 34.8, radius 50, isPrimary false: this passes with
                // polygonId 0 and fails with polygonId -1 or null. The null check inside the
                // parentheses smart-casts polygonId for the comparison.
                return lat != null && lat != 0.0 && lon != null && lon != 0.0
                        && radius != null && radius>0 && ( isPrimary || polygonId != null && polygonId > -1 )
            }
        }
    }

    /**
     * This is the only type in the model that implements java.io.Serializable.
     */
    data class GeofenceCrossingActions(
        @SerializedName("PromptUser") val promptUser: Boolean,
        @SerializedName("EmailOrSMSUser") val emailOrSendUser: Boolean,
        @SerializedName("SendAlert") val sendAlert: Boolean,
        @SerializedName("ChangePolicy") val changePolicy: Boolean,
        @SerializedName("SwitchPolicyID") val switchToPolicyId: String?,
        @SerializedName("AlertTypeID") val alertTypeId: String?
    ) : Serializable {
        fun isValid(): Boolean {
            // Since && binds tighter than ||, this is true exactly when changePolicy and a
            // non-null switch id go together. changePolicy false with id "x" gives false, and true
            // with null gives false.
            return changePolicy && switchToPolicyId != null || !changePolicy && switchToPolicyId == null
        }

        fun noAction(): Boolean {
            // Only the four flags count; the switch and alert ids are ignored.
            return !promptUser && !emailOrSendUser && !sendAlert && !changePolicy
        }

        companion object {
            val empty = GeofenceCrossingActions(true, true, true, true, null, null)
        }
    }



    fun isValid(): Boolean {
        // Only the id is checked; policyDetails and the optional sections are not inspected.
        return id.isNotBlank()
    }
}
