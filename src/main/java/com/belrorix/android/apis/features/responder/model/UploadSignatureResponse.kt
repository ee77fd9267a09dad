/*
 * Gson-mapped upload reply, where fileUrl is nullable and callers must handle null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class UploadSignatureResponse(
    @SerializedName("FileUrl")
    val fileUrl: String?
)
