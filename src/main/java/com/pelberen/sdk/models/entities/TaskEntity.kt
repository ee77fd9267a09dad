/*
 * Holds one task as Gson maps it from JSON, with each property bound to the JSON key in its
 * @SerializedName annotation and several properties overriding MapEntity members. The creator and
 * last-updater names and ids are not stored in their own fields: custom accessors read and write
 * them through the nested User objects createdByUser and updateUser. locationDescription builds a
 * one-line address from the optional TaskLocation.
 */
package com.pelberen.sdk.models.entities

import com.google.gson.annotations.SerializedName
import com.pelberen.sdk.models.interactionData.Location
import com.pelberen.sdk.models.interactionData.MediaItem

/**
 * Task entity.
 * This class is used to hold task related data.
 */
data class TaskEntity(
    @SerializedName("geoloc")
    var geoloc: Location?,
    @SerializedName("resolved_timestamp")
    val resolvedTimestamp: Int,
    @SerializedName("start_timestamp")
    var startTimestamp: Int? = null,
    @SerializedName("assignees")
    var assignees: List<AssigneeItem>?,
    @SerializedName("media")
    val media: List<MediaItem>?,
    @SerializedName("organization_id")
    override var organizationId: String?,
    @SerializedName("title")
    override var displayName: String?,
    @SerializedName("updated_by")
    var updateUser: User?,
    @SerializedName("creation_timestamp")
    override var creationTimestamp: Int,
    @SerializedName("last_update_timestamp")
    override var updateTimestamp: Int,
    @SerializedName("created_by")
    var createdByUser: User?,
    @SerializedName("status")
    var status: String?,
    @SerializedName("serial_id")
    var serialId: Int?,

    @SerializedName("splash_text")
    var splashText: String? = null,
    @SerializedName("splash_type")
    var splashType: String? = null,
    @SerializedName("department_id")
    var departmentId: String? = null,
    @SerializedName("reporter_info")
    var reporterInfo: String? = null,
    @SerializedName("additional_info")
    var additionalInfo: String? = null,
    @SerializedName("metadata")
    var metadata: String? = null,
    @SerializedName("location")
    var location: TaskLocation? = null,
    @SerializedName("communication_type")
    var communicationType: CommunicationType? = CommunicationType.ptt_and_chat,
    @SerializedName("dispatchers")
    var dispatchers: List<User>? = null,
) : MapEntity() {
    // Uses the safe call, so the getter returns null while createdByUser is null, and a set in
    // that state is silently dropped rather than creating a User.
    override var createdBy: String?
        get() = createdByUser?.displayName
        set(value) {
            createdByUser?.displayName = value
        }
    override var creatorId: String?
        get() = createdByUser?.userId
        set(value) {
            createdByUser?.userId = value
        }
    // Follows the same rule as createdBy but goes through updateUser, so a null updateUser also
    // makes setting updateBy do nothing.
    override var updateBy: String?
        get() = updateUser?.displayName
        set(value) {
            updateUser?.displayName = value
        }
    // Not an override, unlike the three accessors above. It exposes the updater's userId in the
    // same way.
    var updateId: String?
        get() = updateUser?.userId
        set(value) {
            updateUser?.userId = value
        }

    val locationDescription: String?
        get() {
            // Null location gives null. Each missing part becomes an empty string, but the
            // separating spaces stay: country "Spain", city null, street "Main", houseNumber "5"
            // gives "Spain  Main 5".
            return location?.run {
                "${this.country ?: ""} ${this.city ?: ""} ${this.street ?: ""} ${
                    this.houseNumber ?: ""
                }"
            }
        }
}
