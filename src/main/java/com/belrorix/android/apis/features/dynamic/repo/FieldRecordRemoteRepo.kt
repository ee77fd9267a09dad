/*
 * Fetches a template's field records from the server through a Retrofit DynamicFormApi client,
 * whose OkHttp client adds default headers to every request. Only get uses the network; the other
 * data calls throw NotImplementedError, so writes and full listings must go elsewhere.
 */
package com.belrorix.android.apis.features.dynamic.repo

import android.content.Context
import com.google.gson.GsonBuilder
import com.belrorix.android.apis.features.dynamic.api.DynamicFormApi
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create
import java.io.IOException

class FieldRecordRemoteRepo(val context: Context): FieldRecordRepo {
    /**
     * Adds each entry of HttpTransceiver.defaultAttributes as a header on every outgoing request,
     * appending rather than replacing existing headers.
     */
    private val httpClient = OkHttpClient.Builder().addInterceptor(object : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
            for (attr in HttpTransceiver.defaultAttributes.entries) request.addHeader(attr.key, attr.value)
            return chain.proceed(request.build())
        }
    }).build()

    /**
     * Built on first use, so UriComposer is read once then; the trailing slash meets Retrofit's
     * rule that a base URL ends in one.
     */
    private val fieldRecordAPI by lazy {
        Retrofit.Builder()
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder()
                        .setLenient()
                        .create()
                )
            )
            .baseUrl("${UriComposer().composeUrl()}/")
            .build()
            .create<DynamicFormApi>()
    }

    override suspend fun init() { }

    override suspend fun get(templateId: Int, objectId: Long, objectType: Int): List<FieldRecord> {
        return fieldRecordAPI.getFieldRecords(
            HttpTransceiver.authorizationAttributes,
            ConfigurationStore.getInstance().orgId,
            objectId,
            templateId,
            objectType
        ).also { records ->
            records.forEach {
                // Stamps each record with the requested templateId and turns null selectedValues,
                // on the record and on its fieldValue, into empty strings.
                it.templateId = templateId
                if (it.selectedValues == null) it.selectedValues = ""
                if (it.fieldValue.selectedValues == null) it.fieldValue.selectedValues = ""
            }
        }
    }

    override suspend fun all(): List<FieldRecord> {
        throw NotImplementedError("Remote cannot fetch all")
    }

    override suspend fun set(fieldRecords: List<FieldRecord>): LongArray {
        throw NotImplementedError("Remote cannot set")
    }

    override suspend fun update(fieldRecords: List<FieldRecord>): Int {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun update(fieldRecord: FieldRecord): Nothing {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun clear(): Nothing {
        throw NotImplementedError("Remote cannot update")
    }

    override suspend fun shutdown() { }
}
