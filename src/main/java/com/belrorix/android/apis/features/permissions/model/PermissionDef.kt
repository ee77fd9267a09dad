/*
 * Pairs a permission string with its requirement level. The last flag forces the rationale flag on
 * in update.
 */
package com.belrorix.android.apis.features.permissions.model

import com.google.gson.annotations.SerializedName

data class PermissionDef(
    @SerializedName("permission") val permission: String,
    @SerializedName("status") val status: PermissionStatus,
    @SerializedName("isAlwaysRational") val isAlwaysRationale: Boolean = false
)
