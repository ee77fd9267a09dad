/*
 * Drives the SDK singleton and its HTTP manager as the app does, against MockWebServer on
 * loopback. Each test resets the singletons through freshSdk and initializes Firebase before
 * touching the SDK, and after each test dropSdkServices stops what was started. The tests cover
 * startup from settings with a password login, a refused login whose token refresh fails, a JSON
 * post's path and body, and that logging out and starting again leaves one headset receiver
 * registered.
 */
package sdk.core

import android.app.Application
import android.content.Intent
import android.os.Looper
import app.network2.AccessTokenRefresher
import app.network2.HttpSdkManager
import com.google.firebase.FirebaseApp
import com.pelberen.sdk.models.RefreshAccessTokenStatus
import com.pelberen.sdk.models.SettingsModel
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.dropSdkServices
import testsupport.freshSdk
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK as ChannelsRepoImpl drives it: one instance, started from the settings the server gave,
 * then the user's password login against the token endpoint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PelbeRenSdkTest {

    /**
     * Runs after every test, so services started by one test do not carry into the next.
     */
    @After
    fun dropServices() = dropSdkServices()

    @Test
    fun startsFromTheGivenSettingsAndSendsThePasswordLoginToTheTokenEndpoint() {
        freshSdk()
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val calls = CopyOnWriteArrayList<String>()
        // A dynamic proxy implements the listener without naming its methods, recording each
        // call's name and returning null.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PelbeRenSdk.Listener::class.java)) { _, m, _ ->
            calls += m.name; null
        } as PelbeRenSdk.Listener
        val settings = SettingsModel().apply {
            // Every address is on this machine, so startup reaches no outside host.
            registerDomain = "localhost"; proxyDomain = "localhost"; wssUrl = "http://127.0.0.1:9/"
        }

        val sdk = PelbeRenSdk.getInstance(context)
        // A second getInstance must return the same object.
        assertSame(sdk, PelbeRenSdk.getInstance(context))
        sdk.initialize(context, settings, listener)
        // Idling the paused main looper runs anything initialize posted there, so the check sees
        // the finished startup.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("localhost", sdk.settingsProvider.settingsModel.registerDomain)

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_grant\"}"))
            server.start()
            // An empty auth header is set before the call, and the token request goes to the mock
            // server's /token/ path.
            val result = sdk.loginService.apply { setAuthHeader("") }
                .authenticateUser(server.url("/token/").toString(), "mobile", "alice", "secret")
            // A refused login gives no result; ChannelsRepoImpl reports it as a failed login.
            assertNull(result)
            // The body is the posted form; grant_type, username, password and client_id are each
            // checked in it, and the form is printed if any is missing.
            val form = server.takeRequest().body.readUtf8()
            assertTrue(form, form.contains("grant_type=password") && form.contains("username=alice")
                && form.contains("password=secret") && form.contains("client_id=mobile"))
        }
    }

    @Test
    fun aRefusedLoginWhoseTokenCannotBeRefreshedKeepsTheServersStatus() {
        // Only the HTTP manager's singleton is reset, so it is built anew for this test.
        freshSdk(HttpSdkManager::class.java)
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val manager = HttpSdkManager.getInstance(context)
        // The refresher always reports failure, so after the 401 no new token can be had and the
        // manager must return the server's answer.
        manager.setRefreshTokenListener(object : AccessTokenRefresher {
            override fun refreshAccessToken() = RefreshAccessTokenStatus(false)
        })

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_grant\"}"))
            server.start()
            val response = manager.login("alice", "secret", server.url("/token/").toString(), "mobile")
            // The 401 comes through as the response code; messageError is printed if it does not.
            assertEquals(response.messageError, 401, response.code)
        }
    }

    @Test
    fun aJsonPostGoesToTheUrlItIsGiven() {
        freshSdk(HttpSdkManager::class.java)
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        val manager = HttpSdkManager.getInstance(context)
        // A bearer token is set before the post is made.
        manager.setAccessToken("Bearer tok")

        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{}"))
            server.start()
            // One response is queued, so with 0 as the last argument exactly one request is
            // expected.
            val response = manager.postJsonWithRetries(server.url("/lambda/ClientTracer").toString(), JSONObject().put("id", "7"), 0)
            assertEquals(response.messageError, 200, response.code)
            val request = server.takeRequest()
            assertEquals("/lambda/ClientTracer", request.path)
            // The body must be the JSONObject's compact text, unchanged.
            assertEquals("{\"id\":\"7\"}", request.body.readUtf8())
        }
    }

    @Test
    fun signingInAgainAfterALogoutKeepsOneOfEachSystemReceiver() {
        freshSdk()
        val context = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(context)
        // This listener ignores every call.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PelbeRenSdk.Listener::class.java)) { _, _, _ -> null } as PelbeRenSdk.Listener
        val settings = SettingsModel().apply {
            registerDomain = "localhost"; proxyDomain = "localhost"; wssUrl = "http://127.0.0.1:9/"
        }
        val sdk = PelbeRenSdk.getInstance(context)
        sdk.initialize(context, settings, listener)
        shadowOf(Looper.getMainLooper()).idle()

        // ChannelsRepoImpl's logout, then the next sign-in starts the SDK again.
        sdk.logout(true)
        // The second initialize after logout runs the whole startup again.
        sdk.initialize(context, settings, listener)
        shadowOf(Looper.getMainLooper()).idle()

        // Counts the receivers Robolectric holds that listen for headset plugs.
        val headsetReceivers = shadowOf(context).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG) }
        // One after two startups means the logout unregistered the first receiver or the second
        // startup did not add another.
        assertEquals(1, headsetReceivers)
    }
}
