/*
 * Builds the request body for PermissionsApi.set, with the user's Bluetooth and location
 * permission states and a fixed UpdatePolicy of 1.
 */
package com.belrorix.android.apis.features.permissions.model

import com.google.gson.annotations.SerializedName

data class PermissionsData(
    @SerializedName("User") val user: User
) {
    @SerializedName("UpdatePolicy") private val updatePolicy = 1

    class User (
        val userId: Long,
        mobileUserBtPermission: MobilePermission,
        mobileUserLocationPermission: MobilePermission
    ) {
        /**
         * Any value except Off counts as enabled, so Unknown(0) sends true.
         */
        @SerializedName("IsBtEnabled") private val isBtEnabled = mobileUserBtPermission != MobilePermission.Off
        @SerializedName("MobileUserLocationPermission") private val mobileUserLocationPermissionValue =
            mobileUserLocationPermission.value
    }
}
