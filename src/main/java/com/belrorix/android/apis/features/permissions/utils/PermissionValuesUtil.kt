/*
 * Builds the permission entries for the running Android version, merges in what was stored about
 * each, and stores them back as JSON. PermissionsActivity reads them with getPermissionValues and
 * writes them with save after each request and on continue. needToOpenPermissionsActivity reads
 * the same store to decide whether the screen is due. Only isNew and wasRequested carry over
 * between runs; the definitions are rebuilt on each read.
 */
package com.belrorix.android.apis.features.permissions.utils

import android.Manifest
import android.content.Context
import android.os.Build
import com.belrorix.android.apis.features.permissions.model.DISABLE_BATTERY_OPTIMIZATION
import com.belrorix.android.apis.features.permissions.model.LOCATION_SERVICES
import com.belrorix.android.apis.features.permissions.model.PermissionDef
import com.belrorix.android.apis.features.permissions.model.PermissionEntry
import com.belrorix.android.apis.features.permissions.model.PermissionState
import com.belrorix.android.apis.features.permissions.model.PermissionStatus
import com.belrorix.android.apis.features.permissions.model.PermissionStatus.MANDATORY
import com.belrorix.android.apis.features.permissions.model.PermissionStatus.NOT_REQUIRED
import com.belrorix.android.apis.features.permissions.model.PermissionStatus.RECOMMENDED
import com.belrorix.android.apis.features.permissions.model.PermissionValue
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.ui.permissions.PermissionManager.Permission
import com.google.gson.Gson

/**
 * The permissions the app asks for on this device, one entry per disclosure shown on the
 * permissions screen, and whether that screen must be shown. Location (and location services)
 * are mandatory; the rest are recommended. Which entries the user has already seen is kept.
 */
class PermissionValuesUtil(private val context: Context) {

    /**
     * Every read and write goes to the single key PREFS_KEY in this store.
     */
    private val prefs = SPrefs(context, PREFS_FILE)

    /**
     * Pairs a definition with a fresh PermissionState; isAlwaysRationale defaults to false and is
     * set only for background location.
     */
    private fun def(permission: String, status: PermissionStatus, isAlwaysRationale: Boolean = false) =
        PermissionDef(permission, status, isAlwaysRationale) to PermissionState()

    /**
     * Which permissions appear depends on the SDK level; entries whose getRequiredPermissions
     * returns an empty list are dropped before the list is returned.
     */
    private fun definitions(): List<PermissionValue> {
        val sdk = Build.VERSION.SDK_INT
        // On API 31, for example, media asks for READ_EXTERNAL_STORAGE (API 33 and up use
        // READ_MEDIA_IMAGES), Bluetooth asks for CONNECT and SCAN as recommended, notifications
        // are NOT_REQUIRED (recommended only from 33), and background location is recommended
        // (from 29).
        return listOf(
            PermissionValue(PermissionEntry.CAMERA, listOf(def(Permission.CAMERA.actualName, RECOMMENDED))),
            PermissionValue(PermissionEntry.MEDIA, listOf(
                if (sdk >= Build.VERSION_CODES.TIRAMISU) def(Manifest.permission.READ_MEDIA_IMAGES, RECOMMENDED)
                else if (sdk >= Build.VERSION_CODES.Q) def(Manifest.permission.READ_EXTERNAL_STORAGE, RECOMMENDED)
                else def(Permission.EXTERNAL_STORAGE.actualName, RECOMMENDED)
            )),
            PermissionValue(PermissionEntry.MICROPHONE, listOf(def(Permission.MICROPHONE.actualName, RECOMMENDED))),
            PermissionValue(PermissionEntry.BLUETOOTH,
                if (sdk >= Build.VERSION_CODES.S) listOf(
                    def(Permission.BLUETOOTH_CONNECT.actualName, RECOMMENDED),
                    def(Permission.BLUETOOTH_SCAN.actualName, RECOMMENDED)
                ) else listOf(def(Permission.BLUETOOTH.actualName, NOT_REQUIRED))
            ),
            PermissionValue(PermissionEntry.PHONE_CALLS, listOf(
                def(Permission.READ_PHONE_STATE.actualName, RECOMMENDED),
                def(Permission.PHONE_CALLS.actualName, RECOMMENDED)
            )),
            PermissionValue(PermissionEntry.NOTIFICATIONS, listOf(
                def(Manifest.permission.POST_NOTIFICATIONS, if (sdk >= Build.VERSION_CODES.TIRAMISU) RECOMMENDED else NOT_REQUIRED)
            )),
            PermissionValue(PermissionEntry.FOREGROUND_LOCATION, listOf(
                def(Permission.LOCATION.actualName, MANDATORY),
                def(Manifest.permission.ACCESS_COARSE_LOCATION, MANDATORY)
            )),
            PermissionValue(PermissionEntry.BACKGROUND_LOCATION, listOf(
                def(Manifest.permission.ACCESS_BACKGROUND_LOCATION, if (sdk >= Build.VERSION_CODES.Q) RECOMMENDED else NOT_REQUIRED, true)
            )),
            PermissionValue(PermissionEntry.LOCATION_SERVICES, listOf(def(LOCATION_SERVICES, MANDATORY))),
            PermissionValue(PermissionEntry.DISABLE_BATTERY_OPTIMIZATION, listOf(def(DISABLE_BATTERY_OPTIMIZATION, RECOMMENDED)))
        ).filter { it.getRequiredPermissions().isNotEmpty() }
    }

    /** The entries, with what was stored of them: whether the user has seen and asked for each. */
    fun getPermissionValues(): List<PermissionValue> {
        // A missing preference yields an empty array, so on a first run every entry keeps its
        // default isNew and wasRequested.
        val stored = prefs.getString(PREFS_KEY, null)
            ?.let { Gson().fromJson(it, Array<PermissionValue>::class.java) }.orEmpty()
        // Keeps the order of definitions and matches stored entries by entry, copying only isNew
        // and wasRequested; stored entries that are no longer defined are dropped, and new
        // definitions start from defaults.
        return definitions().map { value ->
            stored.firstOrNull { it.entry == value.entry }
                ?.let { value.copy(isNew = it.isNew, wasRequested = it.wasRequested) } ?: value
        }
    }

    /**
     * Writes the whole list and replaces what was stored; a later getPermissionValues reads back
     * only the two flags per entry.
     */
    fun save(values: List<PermissionValue>) = prefs.set(PREFS_KEY, Gson().toJson(values))

    /** True while a mandatory permission is missing, or a missing one has not been shown yet. */
    fun needToOpenPermissionsActivity(): Boolean =
        getPermissionValues().any { !it.isGranted(context) && (it.isMandatory() || it.isNew) }

    companion object {
        /**
         * Name of the preference store that holds the JSON list under PREFS_KEY.
         */
        private const val PREFS_FILE = "PermissionValues"
        private const val PREFS_KEY = "values"
    }
}
