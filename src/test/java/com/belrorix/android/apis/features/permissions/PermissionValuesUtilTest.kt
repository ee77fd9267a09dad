/*
 * Steps PermissionValuesUtil.needToOpenPermissionsActivity through the states Robolectric's
 * shadows can set up: no location, location granted but entries still new, every entry saved as
 * seen, and fine location revoked again. Missing location is mandatory whatever has been seen;
 * recommended entries matter only while they are new.
 */
package com.belrorix.android.apis.features.permissions

import android.Manifest
import android.content.Context
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import com.belrorix.android.apis.features.permissions.model.PermissionEntry
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** SplashActivity's question: must the permissions screen be shown before the app goes on? */
@RunWith(RobolectricTestRunner::class)
class PermissionValuesUtilTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Location counts as available only with both permissions granted and the GPS provider enabled
     * on the shadow LocationManager.
     */
    private fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun missingLocationOpensTheScreenAndRecommendedOnesOpenItOnlyUntilSeen() {
        // One instance is used throughout, so each call reads permission and provider state
        // changed after it was built.
        val util = PermissionValuesUtil(app)
        assertTrue("location is mandatory", util.needToOpenPermissionsActivity())

        grantLocation()
        assertTrue("recommended ones not shown yet", util.needToOpenPermissionsActivity())

        // The screen has shown every entry once: what is still missing is only recommended.
        util.save(util.getPermissionValues().onEach { it.isNew = false })
        // Nothing mandatory is missing and no entry is new, so the screen is not needed.
        assertFalse(util.needToOpenPermissionsActivity())

        // Location taken back: mandatory again, seen or not.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Denying only fine location is enough to make location missing again.
        assertTrue(util.needToOpenPermissionsActivity())
        assertTrue(util.getPermissionValues().first { it.entry == PermissionEntry.FOREGROUND_LOCATION }.isMandatory())
    }
}
