/*
 * Gson request body for a signature upload, pairing a file extension with string content.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class UploadSignatureRequest(
    @SerializedName("FileExtension")
    val fileExtension: String,
    @SerializedName("Content")
    val content: String
)
