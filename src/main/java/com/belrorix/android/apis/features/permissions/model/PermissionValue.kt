/*
 * Groups the permissions behind one PermissionEntry and reports whether they are granted.
 * isGranted(context) and getNotGrantedPermissions query the device on each call. isGranted(), the
 * mandatory and recommended queries and sorting read the cached PermissionState, so update must
 * run first for those to be current. The keys LOCATION_SERVICES and DISABLE_BATTERY_OPTIMIZATION
 * are checked as device settings, not as runtime permissions.
 */
package com.belrorix.android.apis.features.permissions.model

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.common.isIgnoringBatteryOptimizations
import com.belrorix.android.apis.features.common.isLocationServicesOn

data class PermissionValue(
    @SerializedName("PermissionEntry") val entry: PermissionEntry,
    @SerializedName("permissions") val permissions: List<Pair<PermissionDef, PermissionState>> = listOf(),
    @SerializedName("isNew") var isNew : Boolean = true,
    @SerializedName("wasRequested") var wasRequested : Boolean = false
) : Comparable<PermissionValue> {

    /**
     * Builds a sort key from the cached states, and lower keys sort first. A value with an
     * ungranted MANDATORY permission gets 1, so it precedes one that gets 2.
     */
    private fun compareValue() : Int {
        return if (isMandatoryNotGranted())
            1
        else if (isRecommendedNotGranted())
            2
        else if (isGranted() && isMandatory())
            3
        else if (isGranted() && isRecommendedNotGranted())
            4
        else
            20 + entry.ordinal
    }

    /**
     * Routes the two setting keys to device setting checks. Every other string goes to
     * checkSelfPermission.
     */
    private fun isNotGranted(activity: Context, it: Pair<PermissionDef, PermissionState>): Boolean {
        return when (it.first.permission) {
            LOCATION_SERVICES -> !isLocationServicesOn(activity)
            DISABLE_BATTERY_OPTIMIZATION -> !isIgnoringBatteryOptimizations(activity)
            else -> ContextCompat.checkSelfPermission(activity, it.first.permission) !=
                    PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Checks live and returns only the required permission strings that are still missing.
     */
    fun getNotGrantedPermissions(activity: Context): List<String> {
        return permissions
            .filter { it.first.status != PermissionStatus.NOT_REQUIRED && isNotGranted(activity, it) }
            .map { it.first.permission }
    }

    /**
     * Returns the required strings without checking the device, for example to pass to a request.
     */
    fun getRequiredPermissions(): List<String> {
        return permissions
            .filter { it.first.status != PermissionStatus.NOT_REQUIRED }
            .map { it.first.permission }
    }

    /**
     * With no required permissions this returns true, so a group of only NOT_REQUIRED entries
     * counts as granted.
     */
    fun isGranted(context: Context) : Boolean {
        val required = permissions.filter { it.first.status != PermissionStatus.NOT_REQUIRED }
        return if (required.isEmpty())
            true
        else
            required.all {
                when (it.first.permission) {
                    LOCATION_SERVICES -> isLocationServicesOn(context)
                    DISABLE_BATTERY_OPTIMIZATION -> isIgnoringBatteryOptimizations(context)
                    else -> ContextCompat.checkSelfPermission(context, it.first.permission) == PackageManager.PERMISSION_GRANTED
                }
            }
    }

    fun isGranted() = permissions.filter { it.first.status != PermissionStatus.NOT_REQUIRED }.all { it.second.isGranted }
    fun isMandatory() = permissions.any { it.first.status == PermissionStatus.MANDATORY }
    fun isMandatoryNotGranted() = permissions.any { it.first.status == PermissionStatus.MANDATORY && !it.second.isGranted }
    /**
     * True when every required permission still ungranted is RECOMMENDED. When nothing is
     * ungranted the list is empty, and all() then returns true.
     */
    fun isRecommendedNotGranted() = permissions
        .filter { !(it.first.status == PermissionStatus.NOT_REQUIRED || it.second.isGranted) }
        .all { it.first.status == PermissionStatus.RECOMMENDED }

    /**
     * Mutates the shared PermissionState objects, so every holder of these pairs sees the
     * refreshed flags. It needs an Activity for shouldShowRequestPermissionRationale.
     */
    fun update(activity: Activity) {
        permissions.forEach {
            when (it.first.permission) {
                LOCATION_SERVICES -> {
                    it.second.isGranted = isLocationServicesOn(activity)
                    it.second.isRelational = false
                }
                DISABLE_BATTERY_OPTIMIZATION -> {
                    it.second.isGranted = isIgnoringBatteryOptimizations(activity)
                    it.second.isRelational = false
                }
                else -> {
                    it.second.isGranted = ContextCompat.checkSelfPermission(activity, it.first.permission) == PackageManager.PERMISSION_GRANTED
                    it.second.isRelational = activity.shouldShowRequestPermissionRationale(it.first.permission) || it.first.isAlwaysRationale
                }
            }
        }
    }

    /**
     * Subtracts the two keys. Keys are small, so the result cannot overflow.
     */
    override fun compareTo(other: PermissionValue): Int {
        return compareValue() - other.compareValue()
    }
}
