package com.pelberen.sdk.models.userProfile

/**
 * A contact's details from the extended roster, which ContactsService copies onto the contact
 * with the same id.
 */
data class UserExtendedData(
    val userId: String?,
    val displayName: String? = null,
    val userRole: String? = null,
    val department: String? = null,
    val shortCode: String? = null,
    val color: String? = null,
    val info: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val pushToAction: String? = null,
    val permission: String? = null,
    val pttTime: Int = 0,
    val priority: Int = 0,
    val isPttLocking: Boolean = false,
    val isGroupOnlyBroadcast: Boolean = false,
    val isGroupAdmin: Boolean = false,
    val location: String? = null,
    val uri: String? = null,
)
