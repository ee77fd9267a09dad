/*
 * Fetches the field records for one template over HTTP through a Retrofit DynamicFormApi whose
 * Gson converter parses leniently. Only get does work; all, clear, set and both update overloads
 * throw NotImplementedError, so callers must send those operations to local storage instead.
 */
package com.belrorix.android.apis.features.dynamic_uu.repo

import android.content.Context
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.dynamic_uu.api.DynamicFormApi
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FieldRecordDeprecatedRemoteRepo(val context: Context) : FieldRecordDeprecatedRepo {
    private val httpClient = OkHttpClient.Builder().addInterceptor(object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // Append our default HTTP headers to all outgoing requests.
            val builder = chain.request().newBuilder()
            HttpTransceiver.defaultAttributes.entries.forEach { entry ->
                builder.addHeader(entry.key, entry.value)
            }
            return chain.proceed(builder.build())
        }
    }).build()

    /**
     * Built on first use, so the base URL is taken from UriComposer at that moment and stays fixed
     * afterwards; the trailing slash is appended because Retrofit requires base URLs to end with
     * one.
     */
    private val fieldRecordAPI by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .baseUrl("${UriComposer().composeUrl()}/")
            .build()
            .create(DynamicFormApi::class.java)
    }

    override suspend fun init() {}
    override suspend fun shutdown() {}

    override suspend fun all(): List<FieldRecordDeprecated> {throw NotImplementedError("Remote cannot fetch all")}

    override suspend fun get(templateId: Int): List<FieldRecordDeprecated> {
        // Sends the authorization attributes and the org id from the ConfigurationStore singleton
        // along with the requested template id.
        val result = fieldRecordAPI.getFieldRecords(
            authorization = HttpTransceiver.authorizationAttributes,
            org = ConfigurationStore.getInstance().orgId,
            templateId = templateId
        )

        // Stamps every returned record with the requested template id, so a copy cached locally
        // can be matched to its template when it is read back.
        result.forEach {
            it.templateId = templateId
        }

        return result
    }

    override suspend fun clear() {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun update(fieldRecords: List<FieldRecordDeprecated>): Int {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun update(fieldRecord: FieldRecordDeprecated) {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun set(fieldRecords: List<FieldRecordDeprecated>): LongArray {
        throw NotImplementedError("Remote cannot set")
    }
}
