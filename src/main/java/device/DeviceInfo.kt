package device

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * The id this device reports to the server: Android's id for the app on this device, "" when
 * the platform gives none.
 */
object DeviceInfo {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun deviceId(context: Context): String = getDeviceId(context)
}
