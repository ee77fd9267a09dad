/*
 * Carries one file upload's content as both a Base64 string field and a raw byte array field, plus
 * content type, naming, storage and thumbnail options, for Gson serialization.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Because byteArray is an array, the generated equals and hashCode compare it by reference, not by
 * contents.
 */
data class FileUploadRequestData(
    @SerializedName("Base64String")
    val base64String: String?,
    @SerializedName("ByteArray")
    val byteArray: ByteArray?,
    @SerializedName("ContentType")
    val contentType: String?,
    @SerializedName("FileExtension")
    val fileExtension: String?,
    @SerializedName("StorageSettingsType")
    val storageSettingsType: Int?,
    @SerializedName("FileName")
    val fileName: String?,
    @SerializedName("GenerateImageThumb")
    val generateImageThumb: Boolean,
    @SerializedName("FolderName")
    val folderName: String?,
)
