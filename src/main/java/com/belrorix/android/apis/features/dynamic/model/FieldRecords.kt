package com.belrorix.android.apis.features.dynamic.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Contains a list of field records
 */
class FieldRecords(
    @Expose
    @SerializedName("list")
    val list: List<FieldRecord> = emptyList()
) : Serializable
