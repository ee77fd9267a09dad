package com.belrorix.android.apis.ui.permissions

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Gets the location permission and location services on for a fragment's owner, through the
 * app's PermissionManager: [onSuccess] runs once the permission is granted (at once when it
 * already is), [onFailure] when it is denied. Observe the fragment's lifecycle with it, so the
 * callback is dropped with the fragment.
 */
class LocationPermissionsHelper(
    private val fragment: Fragment,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : DefaultLifecycleObserver, PermissionManager.PermissionCallback {

    fun initialize(activity: AppCompatActivity) {
        PermissionManager.instance.checkPermission(activity, PermissionManager.Permission.LOCATION, this)
    }

    /** Asks for location services and, through them, the permission. */
    fun requestPermissions(activity: Activity) {
        fragment.lifecycleScope.launch {
            PermissionManager.checkLocationServices(activity, true)
        }
    }

    override fun granted(permission: PermissionManager.Permission) {
        PermissionManager.instance.unregisterCallback(this)
        onSuccess()
    }

    override fun denied(permission: PermissionManager.Permission) {
        onFailure()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        PermissionManager.instance.unregisterCallback(this)
    }
}
