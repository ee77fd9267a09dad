/*
 * Holds shared string keys. The two setting keys make PermissionValue check device settings.
 */
package com.belrorix.android.apis.features.permissions.model

const val LOCATION_SERVICES = "LOCATION_SERVICES"
const val LOG_TAG = "PermissionsActivity.PermissionsModel"
const val DISABLE_BATTERY_OPTIMIZATION = "DISABLE_BATTERY_OPTIMIZATION"
