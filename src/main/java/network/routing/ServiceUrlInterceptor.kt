/*
 * Reads the service URL again on every request, so a change to it takes effect on the next call
 * without rebuilding the client.
 */
package network.routing

import com.zoho.livechat.android.constants.UrlUtil
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import utils.StringUtils

/**
 * Rewrites the host of outgoing requests to the host of the configured service URL.
 */
class ServiceUrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request = chain.request()

        val networkLevelServiceUrl = UrlUtil.getServiceUrl()

        // If the service URL does not parse, this is empty and the check below leaves the request
        // as it is.
        val networkLevelHostUrl =
            networkLevelServiceUrl.toHttpUrlOrNull()?.host.orEmpty()

        if (StringUtils.isNotEmpty(networkLevelHostUrl) && request.url.host != networkLevelHostUrl) {

            // Only the host is replaced, while scheme, port, path and query are kept. For example,
            // a request to host a with path /x goes to host b with path /x.
            val newUrl =
                request.url.newBuilder()
                    .host(networkLevelHostUrl)
                    .build()

            request = request.newBuilder()
                .url(newUrl)
                .build()
        }

        return chain.proceed(request)
    }
}
