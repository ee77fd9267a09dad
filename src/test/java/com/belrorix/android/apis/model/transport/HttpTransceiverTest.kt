/*
 * Tests HttpTransceiver against a MockWebServer reached over HTTPS through LoopbackHttps. The
 * server is closed after each test, which also restores the default socket factory. The tests
 * cover a gzipped POST answer, an HTTP error status, and URLs that cannot be called at all.
 */
package com.belrorix.android.apis.model.transport

import android.app.Application
import java.io.FileNotFoundException
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpTransceiverTest {

    private val https = LoopbackHttps()
    /**
     * Declared as a getter, so the URL is taken from the running server each time it is read.
     */
    private val url get() = https.server.url("/api/x").toString()

    @After
    fun tearDown() = https.close()

    @Test
    fun postSendsTheBodyAndReadsAGzippedAnswer() {
        // Gzips the JSON body by hand; together with the Content-Encoding header, the client must
        // decompress it before dataAsJson can parse it.
        val gzipped = Buffer().also { buffer -> GzipSink(buffer).buffer().use { it.writeUtf8("""{"a":1}""") } }
        https.server.enqueue(MockResponse().setHeader("Content-Encoding", "gzip").setBody(gzipped))

        val retcode = HttpTransceiver().post(url, """{"q":2}""")

        assertTrue(retcode.isSuccess)
        assertEquals(1, retcode.dataAsJson.getInt("a"))
        val request = https.server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("""{"q":2}""", request.body.readUtf8())
        assertEquals("application/json", request.getHeader("Content-Type"))
    }

    @Test
    fun errorStatusKeepsTheStatusAndTheServersAnswer() {
        // A 404 is expected to count as terminal: trichotomyVerdict is false rather than null, and
        // the response body becomes errorDescription.
        https.server.enqueue(MockResponse().setResponseCode(404).setBody("gone"))

        val retcode = HttpTransceiver().get(url)

        assertFalse(retcode.isSuccess)
        assertEquals(404, retcode.httpStatus)
        assertTrue(retcode.isTerminalFailure)
        assertEquals(false, retcode.trichotomyVerdict)
        assertEquals("gone", retcode.errorDescription)
    }

    @Test
    fun urlsThatCannotBeCalledFailWithoutAConnection() {
        // An empty URL, a relative path and plain http to the server's port must all fail with a
        // null verdict; a requestCount of 0 shows that none of them reached the server as a
        // request.
        for (bad in listOf("", "/relative", "http://127.0.0.1:${https.server.port}/plain")) {
            val retcode = HttpTransceiver().get(bad)
            assertFalse(bad, retcode.isSuccess)
            assertNull(bad, retcode.trichotomyVerdict)
        }
        assertTrue(HttpTransceiver().get("").exception is FileNotFoundException)
        assertEquals(0, https.server.requestCount)
    }
}
