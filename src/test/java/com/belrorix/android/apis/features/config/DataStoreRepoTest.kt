/*
 * Checks that DataStoreRepo keeps config flags and permissions written by one instance for any
 * later instance on the same context, and that shutdown clears both for later instances. Keys
 * never written read as false.
 */
package com.belrorix.android.apis.features.config

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The flags and permissions the login caches: kept across instances, gone after the logout's shutdown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataStoreRepoTest {

    @Test
    fun cachedFlagsAndPermissionsLastUntilShutdown() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        DataStoreRepo(context).apply {
            setConfig(12, true)
            setPermission(3, true)
            setPermission(4, false)
        }

        // A fresh instance, so these reads show the values outlive the object that wrote them.
        val later = DataStoreRepo(context)
        assertTrue(later.getConfig(12))
        assertFalse(later.getConfig(13))
        assertTrue(later.getPermission(3))
        assertFalse(later.getPermission(4))
        // 12 was set only as a config key, so config and permission keys do not share values.
        assertFalse(later.getPermission(12))

        later.shutdown()
        assertFalse(DataStoreRepo(context).getConfig(12))
        assertFalse(DataStoreRepo(context).getPermission(3))
    }
}
