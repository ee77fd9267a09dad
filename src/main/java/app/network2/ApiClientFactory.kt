/*
 * Builds a Retrofit ApiService on an OkHttp client whose interceptors run in a fixed order:
 * logging, then optional gzip compression of POST and PUT bodies, then retry. The retry step posts
 * each failed response to the general event bus. On a 401 it asks the AccessTokenRefresher for a
 * new token and replays the request with a Bearer header. It re-executes other non-4xx failures.
 * The retry counter is one Ref.IntRef per created service, shared by every call through that
 * client. Body logging drops most lines and logs refresh tokens without their last dot-separated
 * part.
 */
package app.network2

import app.util.EventBusManager
import com.pelberen.sdk.common.logging.Logger
import com.pelberen.sdk.models.EventBusType
import com.pelberen.sdk.models.eventCollecting.EventCollectorData
import com.pelberen.sdk.models.eventCollecting.EventCollectorType
import app.eventcollector.EventCollectorMessage
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.BufferedSink
import okio.GzipSink
import okio.buffer
import org.slf4j.LoggerFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientFactory {

    /**
     * All logging paths write to this one SLF4J logger named okhttp.
     */
    private val logger = LoggerFactory.getLogger("okhttp")

    /**
     * A null input still yields a body: it has no content type and writes only an empty gzip
     * stream.
     */
    private fun createGzipBody(body: RequestBody?): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return body?.contentType()
            }

            /**
             * Returning -1 makes OkHttp send the body chunked instead of with a Content-Length
             * header.
             */
            override fun contentLength(): Long {
                return -1 // We don't know the compressed length in advance!
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                val gzipSink = GzipSink(sink).buffer()
                body?.writeTo(gzipSink)
                // Closing writes the gzip trailer; without it the receiver gets a truncated
                // stream.
                gzipSink.close()
            }
        }
    }

    /**
     * Returns whichever response ends the retry loop. retry is shared across calls, so its count
     * carries over from earlier requests.
     */
    private fun retryWithTokenRefresh(
        refreshTokenListener: AccessTokenRefresher?, retry: Ref.IntRef, maxRetry: Int, chain: Interceptor.Chain
    ): Response {

        val originalRequest = chain.request()
        var response: Response = chain.proceed(originalRequest)
        val code = response.code
        // Every non-2xx response, including a 401 handled below, is reported before any refresh or
        // retry.
        if (!response.isSuccessful) {
            val errorMsg = "Got " + response.code + " for " + originalRequest.url + "\nMessage: " + response.message
            val eventMessage = EventCollectorData.unknownEventDataFactory(EventCollectorType.RESTFailure, errorMsg)
            EventBusManager.get(EventBusType.GENERAL).post(EventCollectorMessage(eventMessage))
        }
        // The refresh runs synchronously on the OkHttp thread, and only for a 401 when a refresher
        // exists.
        if (code == 401 && refreshTokenListener != null) {
            // refresh token
            val refreshAccessTokenStatus = refreshTokenListener.refreshAccessToken()
            if (refreshAccessTokenStatus.isSuccess) {
                val accessToken = refreshAccessTokenStatus.accessToken
                // A null or empty token keeps the 401, which the loop below then returns unchanged
                // as a 4xx.
                if (accessToken?.isEmpty() == false) {
                    // Releases the first response before the request is sent down the chain again.
                    response.close()
                    // retry the request
                    response = chain.proceed(
                        originalRequest.newBuilder()
                            .header("Authorization", "Bearer " + refreshAccessTokenStatus.accessToken).build()
                    )
                }
            }
        }
        // Client errors are returned as they are; other failures are retried until the shared retry count runs out
        while (!response.isSuccessful) {
            // Example with maxRetry 2 and the counter at 0: 503, retry, 503, retry, 503 is
            // returned after three attempts. A later call on the same client starts at 2 and gets
            // no retries.
            if (response.code in 400..499 || retry.element >= maxRetry) {
                return response
            }

            retry.element++
            response.close()
            // A clone of the whole call passes through every interceptor again, this one included.
            // It uses the request the call was built with, so a header added after a token refresh
            // is not carried over.
            response = chain.call().clone().execute()
        }

        return response
    }

    /**
     * Compressed requests reach the retry interceptor already gzipped, since this interceptor runs
     * before it.
     */
    private fun compressRequestBody(shouldCompressToGzip: Boolean, chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val method = originalRequest.method
        if (shouldCompressToGzip) {
            if ((method == "POST") || method == "PUT") {
                val compressedRequest = originalRequest.newBuilder().header("Content-Encoding", "gzip")
                    .method(method, createGzipBody(originalRequest.body)).build()
                return chain.proceed(compressedRequest)
            }
        }

        return chain.proceed(originalRequest)
    }

    /**
     * Body-level lines go through the token filter instead of straight to the logger.
     */
    private fun logBodyMessage(message: String) {
        logTokenMessage(message)
    }

    private fun logBasicMessage(message: String) {
        Logger.debug(logger, message)
    }

    // Logs request and response lines; tokens are logged only without their signature part
    private fun logTokenMessage(msg: String) {
        // Branches are tested in order, so request and response start lines are logged whole.
        // Lines matching no branch, such as headers and most bodies, are dropped.
        when {
            msg.contains("-->") || msg.contains("<--") -> Logger.info(logger, msg)
            msg.contains("grant_type=") -> {
                // Takes the form-encoded refresh_token value up to the next ampersand.
                val refreshToken = Regex("refresh_token=([^&]+)").find(msg)?.groups?.get(1)?.value
                refreshToken?.let {
                    // Removes the last dot and what follows, e.g. aaa.bbb.ccc becomes aaa.bbb; a
                    // value without a dot stays whole.
                    val tokenWithoutSignature = it.replace(Regex("\\.[^.]+$"), "")
                    Logger.info(logger, "post using token - (without signature): $tokenWithoutSignature")
                } ?: Logger.error(logger, "Refresh token not found in the message")
            }
            msg.contains("{\"error\":") -> Logger.error(logger, msg)
            else ->
                if (msg.contains("\"refresh_token\":\"")) {
                    // 17 is the length of the quoted key prefix, so indexOf lands on the value's
                    // first character.
                    val indexOf = msg.indexOf("\"refresh_token\":\"") + 17
                    val lastIndex = msg.indexOf("\"", indexOf)
                    // An empty value makes lastIndex equal indexOf, and a missing closing quote
                    // gives -1; both are skipped.
                    if (lastIndex > indexOf) {
                        val token = msg.substring(indexOf, lastIndex)
                        val tokenWithoutSignature = token.replace(Regex("\\.[^.]+$"), "")
                        Logger.info(logger, "refresh token - (without signature): $tokenWithoutSignature")
                    }
                }
        }
    }

    /**
     * Each call makes a separate client with its own retry counter; timeout is in seconds and
     * limits reads only.
     */
    fun createApiService(
        baseUrl: String,
        maxRetries: Int,
        refreshTokenListener: AccessTokenRefresher?,
        shouldCompressToGzip: Boolean = false,
        timeout: Long = 20
    ): ApiService {
        val retry = Ref.IntRef()
        val bodyInterceptor = HttpLoggingInterceptor { message ->
            logBodyMessage(message)
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        val basicLoggingInterceptor = HttpLoggingInterceptor { message ->
            logBasicMessage(message)
        }.apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val retryTokenRefreshInterceptor = Interceptor { chain ->
            retryWithTokenRefresh(refreshTokenListener, retry, maxRetries, chain)
        }

        val compressionInterceptor = Interceptor { chain ->
            compressRequestBody(shouldCompressToGzip, chain)
        }

        val client = OkHttpClient.Builder()
            .readTimeout(timeout, TimeUnit.SECONDS)
            .addInterceptor(if (refreshTokenListener != null) basicLoggingInterceptor else bodyInterceptor)
            .addInterceptor(compressionInterceptor)
            .addInterceptor(retryTokenRefreshInterceptor).build()

        // Gson converts bodies both ways; Retrofit rejects a baseUrl that does not end in a slash.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
