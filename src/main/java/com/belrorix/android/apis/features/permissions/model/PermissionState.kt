/*
 * Holds the cached check result for one permission. update overwrites both flags in place.
 */
package com.belrorix.android.apis.features.permissions.model

import com.google.gson.annotations.SerializedName

data class PermissionState(
    @SerializedName("isGranted") var isGranted: Boolean = false,
    @SerializedName("isRelational") var isRelational: Boolean = false
)
