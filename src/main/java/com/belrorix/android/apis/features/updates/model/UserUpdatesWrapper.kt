/*
 * Top-level response of getUserUpdates, holding groups of status types.
 */
package com.belrorix.android.apis.features.updates.model

import com.google.gson.annotations.SerializedName

data class UserUpdatesWrapper(
    @SerializedName("Items") val items: List<UserUpdates>? = null
)
