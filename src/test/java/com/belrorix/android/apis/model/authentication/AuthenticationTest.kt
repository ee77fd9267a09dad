/*
 * Robolectric tests of Authentication and AuthenticationTransport against an HTTPS mock server
 * from LoopbackHttps, closed after each test. Answers are enqueued in the order the client asks
 * for them, and takeRequest returns recorded requests in the same order. That way each test checks
 * both what was sent and how the answer was read. The cases are the OAuth-then-login path, an HTTP
 * error, a login error inside a 200 answer, a closed port, and the form for a two-phase code.
 */
package com.belrorix.android.apis.model.authentication

import android.app.Application
import android.net.Uri
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.AuthRetcode
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.authentication.transport.AuthenticationTransport
import com.belrorix.android.apis.model.transport.LoopbackHttps
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthenticationTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance per method, so each test gets its own server.
     */
    private val https = LoopbackHttps()

    @After
    fun tearDown() = https.close()

    @Test
    fun loginGoesFromTheTypedServerThroughOAuthToTheLoginUrl() {
        // Only this test restores the configuration store, and only this test reads
        // ConfigurationStore.getInstance().
        ConfigurationStore.restoreAndGet(context)
        val server = https.server
        val hostPort = "${server.hostName}:${server.port}"
        // First answer, to the OAuth call. LoginUrl points back at this same server, so the later
        // login request arrives here.
        server.enqueue(MockResponse().setBody(
            """{"access_token":"tok","LoginUrl":"$hostPort","ServerName":"srv","PasswordExpirationDays":30}"""))
        // Second answer, to the doLogin call.
        server.enqueue(MockResponse().setBody(
            """{"MobileUser":{"UserId":7,"OrganizationId":3,"UserName":"ann"}}"""))

        // The typed server has surrounding spaces and a newline, and authentication must still
        // succeed against it.
        val authentication = Authentication(context).apply { serverUri = " https://$hostPort \n" }
        val auth = authentication.authenticate("ann", "pw")

        assertTrue(auth.isSuccess())
        val oauth = server.takeRequest()
        assertTrue(oauth.path!!, oauth.path!!.endsWith("/OAuth/AccessToken"))
        // The Basic credentials are user and password joined by a semicolon, so "ann" and "pw"
        // decode to "ann;pw".
        val pair = String(Base64.decode(oauth.getHeader("Authorization")!!.removePrefix("Basic "), Base64.NO_WRAP))
        assertEquals("ann;pw", pair)
        assertEquals("grant_type=password2&app_type=mobileApp", oauth.body.readUtf8())
        // The server named by the OAuth answer is what the app talks to from now on.
        assertEquals(hostPort, ConfigurationStore.getInstance().serverDetails.uri?.authority)

        // doLogin reuses the result of authenticate; its token "tok" comes back at 394 as a Bearer
        // header.
        val login = authentication.doLogin(auth)
        assertTrue(login.isSuccess())
        assertEquals(7L, login.userDetails.userId)
        val loginRequest = server.takeRequest()
        assertTrue(loginRequest.path!!, loginRequest.path!!.endsWith("/User/Login/json/-1/-1"))
        assertEquals("Bearer tok", loginRequest.getHeader("Authorization"))
    }

    @Test
    fun failedAuthenticationCarriesTheServersMessage() {
        val server = https.server
        // A 400 answer whose ExceptionMessage must become errorMessage, with the code left as
        // UnknownReason.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"ExceptionMessage":"Wrong password"}"""))

        // The server is given with no scheme at all.
        val auth = Authentication(context)
            .apply { serverUri = "${server.hostName}:${server.port}" }
            .authenticate("ann", "bad")

        assertFalse(auth.isSuccess())
        assertEquals(AuthRetcode.UnknownReason, auth.errorCode)
        assertEquals("Wrong password", auth.errorMessage)
    }

    @Test
    fun successfulAnswerWithALoginErrorIsNoSuccess() {
        val server = https.server
        // A 200 answer carrying an Error object: LoginErrorType 9 must give TwoPhaseAuthRequired,
        // the null message must become "", and UserPhone must become one SMS descriptor.
        server.enqueue(MockResponse().setBody(
            """{"access_token":"tok","LoginUrl":"h:1","ServerName":"srv","Error":{"LoginErrorType":9,"LoginErrorTypeMessage":null,"UserPhone":"555"}}"""))

        val auth = Authentication(context)
            .apply { serverUri = "https://${server.hostName}:${server.port}" }
            .authenticate("ann", "pw")

        assertFalse(auth.isSuccess())
        assertEquals(AuthRetcode.TwoPhaseAuthRequired, auth.errorCode)
        assertEquals("", auth.errorMessage)
        assertEquals(listOf(ServerDetails.OtpMediaDesc(ServerDetails.OtpMedia.SMS, "555")), auth.otpDescriptors)
    }

    @Test
    fun noServerListeningEndsInAFailedAuthentication() {
        val port = https.server.port
        // Closing the server after reading its port leaves nothing listening there, so the
        // connection fails.
        https.close()

        val auth = Authentication(context).apply { serverUri = "127.0.0.1:$port" }.authenticate("ann", "pw")

        assertFalse(auth.isSuccess())
        assertEquals(AuthRetcode.UnknownReason, auth.errorCode)
    }

    @Test
    fun aTwoPhaseCodeGoesWithAPlusTaggedUserNameWhole() {
        val server = https.server
        // A bare "{}" answer; only the request is checked.
        server.enqueue(MockResponse().setBody("{}"))

        AuthenticationTransport.authenticateWithTwoPhaseOtp(context, "https://${server.hostName}:${server.port}", "ann+duty@example.org", "1234")

        // Prefixing "?" lets Uri parse the form body as a query. The expected values require the
        // username to come back whole, plus sign and at sign included.
        val form = Uri.parse("?" + server.takeRequest().body.readUtf8())
        assertEquals("ann+duty@example.org", form.getQueryParameter("username"))
        assertEquals("1234", form.getQueryParameter("reset_key"))
    }
}
