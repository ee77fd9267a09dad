/*
 * Sends HTTP requests over HttpsURLConnection and turns each outcome into an HttpRetcode instead
 * of throwing. get and post delegate to http, which checks the URL, applies headers and timeouts,
 * writes an optional body, reads a possibly gzipped response and logs the exchange to ServerLog
 * and HttpStatistics. Codes collected by legitimiseErrors are passed to the global
 * monitorReportFunc hook once a response code has been read.
 */
package com.belrorix.android.apis.model.transport

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.utils.logcat.ServerLog
import com.belrorix.android.apis.utils.threading.Stopwatch
import java.io.BufferedWriter
import java.io.FileNotFoundException
import java.io.OutputStreamWriter
import java.net.URL
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection
import json.JsonObjectBuilder
import app.error2.ErrorReport
import streams.readText
import app.http.headers.lowercase
import app.config.defaults.UriUtils

/**
 * HTTP roundtripper object
 */

class HttpTransceiver {

    private class CallDurationLogger(callRaw: String) {
        data class Result(val message: String, val success: Boolean?) {
            constructor(retcode: HttpRetcode) :
                this(
                    retcode.takeIf { it.isSuccess }?.let { "Success" }
                        ?: "Status = ${retcode.httpStatus}, message = ${retcode.data}",
                    retcode.isSuccess
                )
        }

        /**
         * Replaces everything from the first "http" through the last ".com" with a fixed host, so
         * the stored call text does not contain the real server.
         */
        val call = callRaw.replace(Regex("http.*\\.com"), "http://www.somesite.com")

        private val stopWatch = Stopwatch()
        var result = Result("-", success = null)

        fun conclude() {
        }
    }

    fun get(
        urlStr: String,
        attributes: Map<String, String>? = null,
        params: ConnectionParams? = null
    ): HttpRetcode = http(urlStr, "GET", null, attributes, params)

    fun http(
        urlStr: String,
        method: String,
        data: String?,
        attributes: Map<String, String>? = null,
        parameters: ConnectionParams? = null
    ): HttpRetcode {
        // Check the URL
        if (urlStr.isBlank() || urlStr.startsWith("/") || UriUtils.isNowhereUri(urlStr))
            // Blank, relative (leading slash) or nowhere URIs fail at once, before any statistics
            // tracking or connection happens.
            return HttpRetcode(FileNotFoundException("InvalidURI"))

        // Initialise
        val call = CallDurationLogger(urlStr)
        val statCall = HttpStatistics.trackHttpCall(urlStr, data?.length ?: 0)
        val headersMap = attributes ?: defaultAttributes
        val params = parameters ?: ConnectionParams()
        val stopWatch = Stopwatch()
        var connection: HttpsURLConnection? = null
        var httpStatus = -1
        try {
            // The cast requires an https URL; a plain http URL yields a different connection type,
            // so the cast throws and the catch below returns a failure.
            connection = (URL(urlStr).openConnection() as HttpsURLConnection).apply {
                connectTimeout = params.connectTimeout
                readTimeout = params.readTimeout
                requestMethod = method
                headersMap.forEach { setRequestProperty(it.key, it.value) }
                doInput = true
                // When there is a body, doOutput is set and the text is written in
                // params.encoding; closing the writer completes the body before responseCode is
                // read.
                data?.let {  // go with an output write section
                    doOutput = true
                    val outStream = outputStream
                    val writer = BufferedWriter(OutputStreamWriter(outStream, params.encoding))
                    writer.write(data)
                    writer.close()
                }
            }

            // Reading responseCode sends the request. httpStatus keeps the value so the catch can
            // report it, and it stays -1 if the failure happens before a status arrives.
            httpStatus = connection.responseCode
            monitorReportFunc(urlStr, httpStatus, data, legitimateErrors) // report, if needbe

            val isGZipped = connection.contentEncoding?.lowercase() == "gzip"
            // For a status of 400 or above, inputStream throws; for example, 404 raises
            // FileNotFoundException. Such responses therefore continue in the catch with
            // httpStatus already set.
            val stream = if (isGZipped) GZIPInputStream(connection.inputStream) else connection.inputStream
            val responseText = stream.readText()
            ServerLog.instance.log(WebLogParams.fromPayload(urlStr, method, data, responseText))
            statCall.doneCall()
            return HttpRetcode(responseText, httpStatus)
                .also { call.result =  CallDurationLogger.Result(it)  }
        } catch (ex: Throwable) {
            val timeMs = stopWatch.elapsed()
            val shortenedCall = Regex("http.*\\.com").replace(urlStr, "http://www.com")
            call.result = CallDurationLogger.Result("HTTP Failing on $shortenedCall after ${timeMs}ms on $ex with status $httpStatus",
                success = false)
            statCall.failed("status:$httpStatus ex:$ex")
            ServerLog.instance.log(WebLogParams.fromPayload(urlStr, method, data, "$ex/$httpStatus"))
            // A throwable that is not an Exception, such as an Error, is wrapped in a new
            // Exception that carries only the message, with no status or error body attached.
            if (ex !is Exception) {
                return HttpRetcode(Exception(ex.message))
            }
            // The error body is read before the finally block disconnects. A gzip-encoded body is
            // unzipped, and any failure while reading it is ignored, so the error retcode is still
            // returned.
            return (HttpRetcode(ex).setHttpStatus(httpStatus)).apply {
                try {
                    val stream =
                        if (connection?.contentEncoding?.lowercase() == "gzip")
                            GZIPInputStream(connection.errorStream)
                        else connection?.errorStream
                    stream?.let { errorDescription = it.readText() }
                } catch (ignored: Exception) {
                }
            }
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Holds the codes added by legitimiseErrors for the life of this instance; they are passed to
     * monitorReportFunc on each response.
     */
    private val legitimateErrors: MutableSet<Int> = mutableSetOf()

    /**
     * Adds the codes to the set, where duplicates collapse, and returns this so the call can be
     * chained.
     */
    @Suppress("unused")
    fun legitimiseErrors(vararg errorCodes: Int): HttpTransceiver {
        legitimateErrors.addAll(errorCodes.toSet())
        return this
    }

    /**
     * Fire POST
     */
    fun post(
        urlStr: String,
        data: String?,
        attributes: Map<String, String>? = null,
        params: ConnectionParams? = null
    ): HttpRetcode = http(urlStr, "POST", data, attributes, params)

    /**
     * Connection params object
     */
    class ConnectionParams {
        var encoding: String = "UTF-8"
        var connectTimeout: Int = 20000
        var readTimeout: Int = 20000
        @Suppress("unused")
        fun setTimeoutsSec (connection:Int, read:Int): ConnectionParams {
            // Converts seconds to milliseconds; for example, setTimeoutsSec(10, 30) gives
            // connectTimeout 10000 and readTimeout 30000.
            readTimeout = (1000L * read).toInt()
            connectTimeout = (1000L * connection).toInt()
            return this
        }
    }

    private class WebLogParams private constructor(
        shortMessage: String,
        fullMessage: String)
        : ErrorReport(shortMessage, fullMessage) {
        companion object {
            /**
             * Uses the URI as the short message and a JSON object of URI, method, payload and
             * response as the full message. A null payload is logged as "-None-".
             */
            fun fromPayload(uri: String, method:  String, payload: String?, response: String): WebLogParams {
                return WebLogParams(uri,
                    JsonObjectBuilder()
                        .putStringOptional("Uri", uri)
                        .putStringOptional("method", method)
                        .putStringOptional("payload", payload ?: "-None-")
                        .putStringOptional("response", response)
                        .toString())
            }
        }
    }
    companion object {
        /**
         * Process-wide hook called with the URL, the status, the request body and the legitimate
         * codes; the default does nothing.
         */
        var monitorReportFunc: (url: String, httpStatus:Int, payload: String?, javaClass: Set<Int>) -> Unit = {_,_,_,_ -> }

        private const val LOG_TAG = "HTTPTransceiver"

        /**
         * This is a getter, so every access builds a new map and reads the current access token.
         * Authorization is added only when that token is non-empty.
         */
        val defaultAttributes: HashMap<String, String> get() = hashMapOf<String, String>().apply {
            this["Content-Type"] = "application/json"
            this["Accept-Encoding"] = "gzip"
            val accessToken = ConfigurationStore.getInstance().serverDetails.accessToken
            if (accessToken != null && accessToken.isNotEmpty()) {
                this["Authorization"] = "Bearer $accessToken"
            }
        }
        /**
         * The same as defaultAttributes but without Authorization.
         */
        fun genericJsonAttributes(): Map<String, String> = HashMap<String, String>().apply {
            this["Content-Type"] = "application/json"
            this["Accept-Encoding"] = "gzip"
        }

        /**
         * Yields "Bearer <token>", or an empty string when no token is configured.
         */
        val authorizationAttributes: String get() = defaultAttributes["Authorization"] ?: ""
    }
}
