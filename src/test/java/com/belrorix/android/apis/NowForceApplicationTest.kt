/*
 * Drives the application's foreground path end to end against a local HTTPS MockWebServer. It sets
 * the app up as on a phone, runs the androidx startup provider so that the manifest's initializers
 * run, signs in to the server, and brings an activity to the foreground. The server answers the
 * push notification list with one unread notification and records the body of each update request;
 * every other path gets an empty JSON object. The test then polls, idling the paused main looper,
 * until an update body arrives, and checks that it marks notification 5 read.
 */
package com.belrorix.android.apis

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.InitializationProvider
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.OrgConfigData
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import testsupport.runAsOnAPhone
import testsupport.signIn
import java.io.File
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

/** The Application's process lifecycle observer: the app coming to the foreground has the server mark the user's push notifications read. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class NowForceApplicationTest {

    @Test
    fun comingToTheForegroundMarksTheUsersPushNotificationsReadAtTheServer() {
        val app = RuntimeEnvironment.getApplication()
        // As on a phone, and the manifest's startup provider runs.
        runAsOnAPhone(app)
        Robolectric.buildContentProvider(InitializationProvider::class.java)
            .create(app.packageManager.getProviderInfo(ComponentName(app, InitializationProvider::class.java), PackageManager.GET_META_DATA))

        // The server holds one unread notification for user 7 and keeps what the app posts.
        val posted = LinkedBlockingQueue<String>()
        val server = MockWebServer()
        // One self-signed certificate for localhost serves both ends of the connection. The server
        // presents it. HttpsURLConnection trusts it through the default socket factory, and other
        // JSSE clients trust it through a temporary PKCS12 trust store named in the system
        // properties. Without that trust, the app's calls would fail the TLS handshake.
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
        val trustStore = File.createTempFile("loopback", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("loopback", certificate.certificate) }
            .let { keys -> trustStore.outputStream().use { keys.store(it, "pw".toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "pw")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                // Matches organization 3 and mobile user 7 as a substring of the path, so only
                // this fragment has to match.
                request.path!!.contains("/User/GetUserPushNotifications/json/3/3?MobileUserId=7") -> MockResponse().setBody(
                    """{"OrganizationId":3,"MobileUserId":7,"PushMethodId":1,"PushNotificationCount":1,"PushNotifications":[
                       {"Id":5,"OperationId":102,"Payload":"{}","SentTime":"2025-05-01T08:00:05Z","IsReadNotification":false}]}""")
                // Records the posted body on the server's thread, and the blocking queue lets the
                // test thread wait for it.
                request.path!!.contains("/User/UpdateUserPushNotification/") -> MockResponse().also { posted += request.body.readUtf8() }
                else -> MockResponse().setBody("{}")
            }
        }
        server.start()
        signIn(app, "https://localhost:${server.port}")
        // What the login fetches besides (configurations, statuses): the configuration store is ready.
        ConfigurationStore.getInstance().setOrgConfigs(app, OrgConfigData(JSONArray()), false).setDynamicStatusesData(app, null, false)

        // Starting an activity moves the process lifecycle into the foreground, which is what
        // triggers the observer under test.
        Robolectric.buildActivity(Activity::class.java).setup()
        var body: String? = null
        // Up to 100 rounds, each advancing the looper clock 100 ms and then waiting up to 50 ms
        // for a body; the loop stops at the first body that arrives.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            body = posted.poll(50, TimeUnit.MILLISECONDS) ?: continue
            break
        }
        server.shutdown()
        // The body is passed as the assertion message, so a failure shows what was posted; if no
        // body arrived, the non-null assertion throws first.
        assertTrue(body, body!!.contains(""""Id":5""") && body.contains(""""IsReadNotification":true"""))
    }
}
