package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a single response object from the autocomplete API,
 * containing identifiers and a human-readable display value.
 */
data class AutoCompleteResponse(

    //region API Response Fields
    /**
     * Identifier serialized as the `_id` string.
     */
    @SerializedName("_id") val id: String?,

    /**
     * Icon URL associated with the item.
     */
    @SerializedName("IconUrl") val iconUrl: String?,

    /**
     * Number of members in the group.
     */
    @SerializedName("MembersCount") val membersCount: Int?,

    /**
     * License tier of the item.
     */
    @SerializedName("Licenses") val licenses: String?,

    /**
     * Communication type of the item.
     */
    @SerializedName("CommunicationType") val communicationType: Int?,

    /**
     * Numeric identifier serialized as `id`.
     */
    @SerializedName("id") val autoId: Long?,

    /**
     * Organization ID.
     */
    @SerializedName("orgId") val orgId: Long?,

    /**
     * Human-readable name to display.
     */
    @SerializedName("Value") val value: String?,

    /**
     * Latitude of the entity's location.
     */
    @SerializedName("Lat") val lat: Double?,

    /**
     * Longitude of the entity's location.
     */
    @SerializedName("Long") val long: Double?,

    /**
     * Type of the entity, as defined by the API.
     */
    @SerializedName("Type") val type: Int?,

    /**
     * Hours since the last update to this entity.
     */
    @SerializedName("LastUpdateHours") val lastUpdateHours: Int?,

    /**
     * Status identifier of the entity.
     */
    @SerializedName("StatusId") val statusId: Long?,

    /**
     * Customer address identifier associated with the entity.
     */
    @SerializedName("customerAddressId") val customerAddressId: Long?,

    /**
     * Display name of the user.
     */
    @SerializedName("UserName") val userName: String?,

    /**
     * Unit identifier the user may be associated with.
     */
    @SerializedName("UnitId") val unitId: Long?,

    /**
     * Indicates whether the entity is a unit.
     */
    @SerializedName("IsUnit") val isUnit: Boolean?,

    /**
     * Unit user identifier.
     */
    @SerializedName("UnitUserId") val unitUserId: Long?,

    /**
     * Unit name the user may be associated with.
     */
    @SerializedName("UnitName") val unitName: String?,

    /**
     * Email address of the user.
     */
    @SerializedName("Email") val email: String?,

    /**
     * Phone number of the user.
     */
    @SerializedName("Phone") val phone: String?,

    /**
     * Status identifier of the user.
     */
    @SerializedName("UserStatus") val userStatus: Int?,

    /**
     * CSS properties used for styling.
     */
    @SerializedName("CssProp") val cssProp: String?,

    /**
     * System user identifier.
     */
    @SerializedName("SystemUserId") val systemUserId: Long?,

    /**
     * URL to the user's profile picture.
     */
    @SerializedName("PictureUrl") val pictureUrl: String?,

    /**
     * Role/profile applied to the user.
     */
    @SerializedName("ProfileName") val profileName: String?,

    /**
     * List of data fields for the user.
     */
    @SerializedName("DataFieldsList") val dataFieldsList: List<DataFields>?,

    /**
     * The count field returned by the autocomplete API.
     */
    @SerializedName("Count") val count: Long?
    //endregion

)
