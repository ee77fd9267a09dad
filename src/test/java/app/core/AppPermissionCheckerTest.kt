/*
 * Grants and denies location permissions on the Robolectric application and asks the same
 * AppPermissionChecker instance after each change, so the checker reads the grants when asked, not
 * when it is created. Firebase and the fake key store are set up before getInstance. The After
 * step clears the checker's instance field so the next test builds a new one.
 */
package app.core

import android.Manifest
import android.app.Application
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.FakeAndroidKeyStore
import testsupport.clearSingleton

/**
 * Location is reported when fine location is granted (background use not restricted) or when the
 * background grant is there; on API 29+ fine location alone is not the background grant.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppPermissionCheckerTest {

    @After
    fun drop() = clearSingleton(AppPermissionChecker::class.java, "instance")

    @Test
    fun locationNeedsFineOrBackgroundGrant() {
        FakeAndroidKeyStore.install()
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)
        val checker = AppPermissionChecker.getInstance(app)

        assertEquals(false, checker.hasLocationOrBackgroundPermission())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(true, checker.hasLocationOrBackgroundPermission())
        assertEquals(false, checker.hasBackgroundLocationPermission())

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is denied first, so the last check can only pass through the background
        // grant.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertEquals(true, checker.hasLocationOrBackgroundPermission())
    }
}
