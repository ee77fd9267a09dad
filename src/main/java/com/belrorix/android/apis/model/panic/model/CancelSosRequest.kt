/*
 * Serializable request carrying user credentials and an optional reason for cancelling an SOS.
 */
package com.belrorix.android.apis.model.panic.model

import kotlinx.serialization.Serializable

@Serializable
data class CancelSosRequest(
	val userId: Long,
	val username: String,
	val password: String,
	val reason: String?,
)
