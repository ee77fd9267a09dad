/*
 * Reports whether location permissions are granted. Background access needs its own permission
 * only from API 29 onward. Foreground access needs both fine and coarse location, so a user who
 * granted approximate location alone gets false.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

object LocationPermissions {

    fun hasBackgroundLocation(context: Context): Boolean {
        // Need Android 10 (Q / API 29) or later to care about background location
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below API 29 there is no separate background permission, so background access is
            // treated as granted.
            return true
        }

        // Check ACCESS_BACKGROUND_LOCATION
        val backgroundLocation: Int =
            ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION")

        return backgroundLocation == PackageManager.PERMISSION_GRANTED
    }

    fun hasForegroundLocation(context: Context): Boolean {
        // Check ACCESS_FINE_LOCATION
        val fineLocation: Int = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

        // Check ACCESS_COARSE_LOCATION
        val coarseLocation: Int =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Both must be granted; coarse alone is not enough.
        return fineLocation == PackageManager.PERMISSION_GRANTED && coarseLocation == PackageManager.PERMISSION_GRANTED
    }
}
