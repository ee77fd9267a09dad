/*
 * Lists the permission prompts the app can show. Each entry holds resource ids for a title, an
 * explanatory message, an icon and the label of the choice the user should make. PermissionValue
 * holds one entry per group of permissions. Declaration order is significant because
 * PermissionValue's compareValue builds a sort key from the entry's ordinal.
 */
package com.belrorix.android.apis.features.permissions.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.R

@Suppress("unused")
enum class PermissionEntry(
    @SerializedName("title") @StringRes val title: Int,
    @SerializedName("message") @StringRes val message: Int,
    @SerializedName("icon") @DrawableRes val icon: Int,
    @SerializedName("message") @StringRes val granted: Int
) {
    /**
     * Reordering entries changes the key 20 + ordinal from compareValue. For example, CAMERA is
     * ordinal 0 with key 20, and DISABLE_BATTERY_OPTIMIZATION is ordinal 9 with key 29.
     */
    CAMERA(
        R.string.cameraPermissionProminentTitle,
        R.string.cameraPermissionProminentMessage,
        R.drawable.ic_camera_permission,
        R.string.allowWhileUsingPermission
    ),
    MEDIA(
        R.string.mediaPermissionProminentTitle,
        R.string.mediaPermissionProminentMessage,
        R.drawable.ic_external_storage_permission,
        R.string.allowPermission
    ),
    MICROPHONE(
        R.string.audioPermissionProminentTitle,
        R.string.audioPermissionProminentMessage,
        R.drawable.ic_microphone_permission,
        R.string.allowWhileUsingPermission
    ),
    BLUETOOTH(
        R.string.bluetoothPermissionProminentTitle,
        R.string.bluetoothPermissionProminentMessage,
        R.drawable.ic_bluetooth_permission,
        R.string.allowPermission
    ),
    PHONE_CALLS(
        R.string.callsPermissionProminentTitle,
        R.string.callsPermissionProminentMessage,
        R.drawable.ic_call_permission,
        R.string.allowPermission
    ),
    NOTIFICATIONS(
        R.string.notificationsPermissionProminentTitle,
        R.string.notificationsPermissionProminentMessage,
        R.drawable.ic_notification_permission,
        R.string.showNotifications
    ),
    FOREGROUND_LOCATION(
        R.string.locationInTheForegroundTitle,
        R.string.prominentLocationWarningForeground,
        R.drawable.ic_foreground_location_permission,
        R.string.allowWhileUsingPermission
    ),
    BACKGROUND_LOCATION(
        R.string.locationInTheBackgroundTitle,
        R.string.prominentLocationWarningBackground,
        R.drawable.ic_background_location_permission,
        R.string.allowAllTheTime
    ),
    /**
     * This entry and DISABLE_BATTERY_OPTIMIZATION share their names with the setting keys in
     * PermissionsModel. They use platform drawables from android.R rather than the app's own
     * icons.
     */
    LOCATION_SERVICES(
        R.string.enableLocationTitle,
        R.string.enableLocationMessage,
        android.R.drawable.ic_menu_mylocation,
        R.string.enableLocationButton
    ),
    DISABLE_BATTERY_OPTIMIZATION(
        R.string.disableBatteryOptimizationTitle,
        R.string.disableBatteryOptimizationMessage,
        android.R.drawable.ic_lock_idle_low_battery,
        R.string.enableLocationButton
    )
}
