/*
 * Uploads an image to the configured server as base64 PNG content and returns the URL of the
 * stored file. A bitmap is first compressed and encoded, then the string overload builds the
 * request with the current authorization value and organisation id. Any failure becomes an error
 * Resource instead of being thrown.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.resource.Resource
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import strings.ResourceStrings
import java.io.ByteArrayOutputStream

/*
This file contains the SignatureHelper object used to upload base64 image.
*/
object SignatureHelper {
    /**
     * Built once on first use. The base URL is taken from UriComposer at that moment and stays
     * fixed for this client afterwards. Lenient Gson accepts slightly malformed JSON in responses.
     */
    private val uploadBase64Api: UploadBase64Api by lazy {
        val gson = GsonBuilder().setLenient().create()
        val client = UriComposer().composeUrl()
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl("$client/")
            .build()
            .create(UploadBase64Api::class.java)
    }

    suspend fun uploadBase64Api(context: Context, bitmap: Bitmap): Resource<String> {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT wraps the output
        // with line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        return uploadBase64Api(context, encoded)
    }

    suspend fun uploadBase64Api(context: Context, encoded: String): Resource<String> {
        try {
            val api = uploadBase64Api
            val authorization = HttpTransceiver.authorizationAttributes
            val orgId = ConfigurationStore.getInstance().orgId
            val uploadRequest = UploadRequest("png", encoded)
            val uploadResponse = api.uploadSignature(
                authorization,
                orgId,
                uploadRequest
            )
            return Resource.success(uploadResponse.fileUrl)
        } catch (ignored: Throwable) {
            return Resource.error(ResourceStrings.getString(context, R.string.fieldUploadFailed), encoded)
        }
    }

    interface UploadBase64Api {
        /**
         * Retrofit fills both {org} placeholders from the single org parameter, so both path
         * segments carry the same organisation id.
         */
        @POST("Files/UploadBase64/json/{org}/{org}")
        suspend fun uploadSignature(
            @Header("Authorization") authorization: String,
            @Path("org") org: Long,
            @Body body: UploadRequest
        ): UploadResponse
    }

    data class UploadResponse(
        @SerializedName("FileUrl")
        val fileUrl: String
    )

    data class UploadRequest(
        @SerializedName("FileExtension")
        val fileExtension: String,
        @SerializedName("Content")
        val content: String
    )
}
