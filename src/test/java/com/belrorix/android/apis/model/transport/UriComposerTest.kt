/*
 * Checks that UriComposer builds URLs on the signed-in server's base with the id placeholders
 * filled in. Without a login, composing an id path throws and no Authorization header is produced.
 * The stored configuration is wiped after each test.
 */
package com.belrorix.android.apis.model.transport

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.utils.locale.Localisation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UriComposerTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = ConfigurationStore.wipeOut(context)

    private fun logIn() {
        signIn(context, "https://srv.test:8443")
    }

    @Test
    fun urlsGoToTheLoggedInServerWithTheIdsFilledIn() {
        logIn()
        // The base is the server address, then /api, then the current locale tag.
        val base = "https://srv.test:8443/api/${Localisation.localeTag}"

        assertEquals(base, UriComposer().composeUrl())
        // With this sign-in, "#org" fills in as 3 and "#uid" as 7.
        assertEquals("$base/User/Get/json/3/7", UriComposer().composeUrl(arrayOf("User/Get/json", "#org/#uid")))
        // toNfUrl fills placeholders in the query as well, adds each named pair as a parameter,
        // and drops the pair whose value is null.
        assertEquals("$base/Unit/List/3?q=3&UserId=7", "Unit/List/#org?q=#org".toNfUrl("UserId" to "#uid", "skip" to null))
        assertEquals("Bearer tok", HttpTransceiver.defaultAttributes["Authorization"])
    }

    @Test
    fun withoutALoginNoIdPathIsBuiltAndNoTokenIsSent() {
        ConfigurationStore.wipeOut(context)

        // Without a login there is no organisation to fill in "#org", so composeUrl throws.
        assertThrows(RuntimeException::class.java) { UriComposer().composeUrl(arrayOf("User/#org")) }
        assertEquals("", HttpTransceiver.authorizationAttributes)
    }
}
