/*
 * Keeps a single snapshot of the app's own package data and formats it for display.
 * refreshPackageInfo fills packageInfo and appLabel from a Context. Until it runs, getVersionName
 * returns "0.0.0", getVersionCode reads an empty PackageInfo, and appName returns an empty string.
 * isDebugBuild combines a configuration check with a version-name pattern. formatInfo gathers the
 * version, code and debug flag into one string.
 */
package app.appinfo

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import java.util.Locale

object AppInfo {


    /**
     * Replaced only by refreshPackageInfo; the empty instance has a null versionName.
     */
    private var packageInfo =
        PackageInfo()


    /**
     * Joins four labelled entries in fixed order, and isDebugBuild is evaluated again on each
     * call.
     */
    fun formatInfo(separator: String): String {

        return listOf(
            "Version: ${getVersionName()}",
            "Build 2025-04-24 12:14:46.920977",
"Number: ${getVersionCode()}",
            "IsDebug: ${isDebugBuild()}"
        ).joinToString(separator)
    }

    fun refreshPackageInfo(context: Context) {

        packageInfo =
            loadPackageInfo(context)
        appLabel = context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    private var appLabel = ""

    /**
     * The application's label, as read by refreshPackageInfo; empty before that.
     */
    fun appName(): String = appLabel

    /**
     * The && short-circuits, so the permission resolver is built only when
     * ConfigurationStore.isValid() is true; any exception from either makes this return false.
     */
    fun isDebugBuild(): Boolean =
        try {

            var isTestVersion =
                ConfigurationStore.isValid()
                    && PermissionProfileResolver()
                        .isDebugPermission()

            // Versions of the form 0.x.y also count as debug
            if (!isTestVersion) {

                // Example: "0.14.2" matches, but "1.0.0" and "0.14" do not; the unrefreshed
                // default "0.0.0" also matches, so before refreshPackageInfo this returns true.
                val regex =
                    Regex("^0\\.[0-9]+\\.[0-9]+$")

                isTestVersion =
                    regex.matches(getVersionName())
            }

            isTestVersion

        } catch (e: Exception) {

            false
        }

    /**
     * Case-insensitive substring test on the package name: "a.b.SnapApp" lowercases to
     * "a.b.snapapp" and returns true.
     */
    fun isSnapPackage(context: Context): Boolean =
        context.packageName
            .lowercase(Locale.getDefault())
            .contains("snap")

    fun getVersionName(): String {

        var versionName = "0.0.0"

        try {

            versionName =
                packageInfo.versionName ?: versionName

        } catch (e: PackageManager.NameNotFoundException) {

        }

        return versionName
    }

    fun getVersionCode(): Int {

        var versionCode = -1

        try {

            // toInt keeps only the low 32 bits of the long version code.
            versionCode =
                PackageInfoCompat.getLongVersionCode(packageInfo).toInt()

        } catch (e: PackageManager.NameNotFoundException) {

        }

        return versionCode
    }

    fun getDeviceDescription(separator: String): String {

        return listOf(
            Build.BRAND,
            Build.DEVICE,
            Build.MODEL
        ).joinToString(separator)
    }

    /**
     * Flags 0 request no extra package data; any failure returns an empty PackageInfo, so the
     * getters fall back to their defaults.
     */
    private fun loadPackageInfo(
        context: Context
    ): PackageInfo =
        try {

            context.packageManager
                .getPackageInfo(
                    context.packageName,
                    0
                )

        } catch (e: Exception) {

            PackageInfo()
        }

}
