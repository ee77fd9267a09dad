/*
 * Owns a MockWebServer that serves HTTPS with a freshly generated certificate. It replaces
 * HttpsURLConnection's process-wide default socket factory with one that trusts that certificate,
 * and close puts the earlier factory back.
 */
package com.belrorix.android.apis.model.transport

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/** A loopback HTTPS server with a certificate of its own, trusted by HttpsURLConnection while it runs. */
class LoopbackHttps : AutoCloseable {
    /**
     * Captured before the init block replaces the factory, because property initialisers run
     * before a later init block; close uses it to restore the factory.
     */
    private val previousFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    private var closed = false
    val server = MockWebServer()
    val certificate: HeldCertificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName("127.0.0.1")
        .build()

    init {
        // The second argument, false, means the server does not act as a tunnelling proxy.
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslSocketFactory())
        server.start()
    }

    override fun close() {
        // Makes a second close do nothing, so the server is not shut down twice and the factory is
        // not restored twice.
        if (closed) return
        closed = true
        server.shutdown()
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory)
    }
}
