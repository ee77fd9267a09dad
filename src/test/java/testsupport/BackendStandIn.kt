package testsupport

import android.content.Context
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import server.Backend
import server.Router
import server.State
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection

/**
 * The backend stand-in (stubs/server) for this test JVM: started once, on a free loopback port, and
 * trusted as the start host trusts it (HttpsURLConnection, and the JVM trust store the app's OkHttp reads).
 */
val backend: Backend by lazy {
    Backend().start().also { backend ->
        val file = File.createTempFile("backend", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("backend", backend.ca.certificate) }
            .let { keys -> file.outputStream().use { keys.store(it, "secret".toCharArray()) } }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(backend.ca.certificate).build().sslSocketFactory())
    }
}

/** The app signed in to [backend] as its seed user 7 (the token [signIn] gives is one the stand-in issued). */
fun signInToBackend(context: Context): Backend = backend.also {
    it.state.tokens["tok"] = 7
    signIn(context, it.url) { userPolicyId = it.state.user(7)!!["UserPolicyId"].asString }
}

/** The stand-in's state as its seed gives it. */
fun seedState() = State(JsonParser.parseString(File("stubs/server/seed.json").readText()).asJsonObject)

/** The seed with the signed-in token of user 7, naming [xmpp] as the XMPP server that PTT registration gives. */
fun pttSeedState(xmpp: LoopbackXmpp) = seedState().apply {
    data["ptt"].asJsonObject.addProperty("messagingUrl", "xmpp://127.0.0.1:${xmpp.port}")
    tokens["tok"] = 7
}

/** The stand-in's calls on plain loopback HTTP, started, each answered from the [state] it gives at that time. */
fun plainStandIn(state: () -> State): MockWebServer {
    val router = Router().also { r -> Backend.routes.forEach { it(r) } }
    return MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = router.dispatch(request, state())
        }
        start()
    }
}
