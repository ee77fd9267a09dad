/*
 * Carries one notification's old and read flags for an organization and mobile user, serialized
 * under PascalCase names.
 */
package com.belrorix.android.apis.features.userpushnotification.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Id needs no SerialName because its property name already matches its serialized key.
 */
@Suppress("PropertyName")
@Serializable
data class UpdatePushNotification(
    val Id: Long,
    @SerialName("OrganizationId")
    val orgId: Long,
    @SerialName("MobileUserId")
    val mobileUserId: Long,
    @SerialName("IsOldNotification")
    val isOldNotification: Boolean,
    @SerialName("IsReadNotification")
    val isReadNotification: Boolean,
)
