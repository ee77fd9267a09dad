/*
 * get and post both build an OkHttp request and pass it to execute. execute adds the headers, runs
 * the call on the calling thread, and turns the outcome into a success or failure value instead of
 * throwing.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A blocking HTTP client for the almanac download and the database upload; the response body on
 * success, the reason otherwise.
 */
class HttpClient {

    class Headers(vararg val pairs: Pair<String, String>)

    class Body(val content: String, val contentType: String)

    sealed class HttpResponse
    class SuccessHttpResponse(val result: String) : HttpResponse()
    class FailedHttpResponse(val message: String) : HttpResponse()

    /**
     * One client serves every call made through this instance.
     */
    private val client = OkHttpClient()

    fun get(url: String, headers: Headers = Headers()): HttpResponse =
        execute(Request.Builder().url(url).get(), headers)

    fun post(url: String, body: Body, headers: Headers = Headers()): HttpResponse =
        execute(Request.Builder().url(url).post(body.content.toRequestBody(body.contentType.toMediaType())), headers)

    private fun execute(builder: Request.Builder, headers: Headers): HttpResponse = try {
        headers.pairs.forEach { (name, value) -> builder.addHeader(name, value) }
        /**
         * use closes the response once it is read; the body is read even on failure, but it is
         * returned only on success.
         */
        client.newCall(builder.build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A failure carries the status code and message, for example "404 Not Found", and
            // drops the body text.
            if (response.isSuccessful) SuccessHttpResponse(text) else FailedHttpResponse("${response.code} ${response.message}")
        }
    } catch (e: Exception) {
        // An exception from adding headers or running the call becomes a failure carrying its
        // message, or the exception's class name when it has no message.
        FailedHttpResponse(e.message ?: e.javaClass.simpleName)
    }
}
