/*
 * Gson model holding one nullable extender type string read from the DynamicFieldExtenderType key.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldExtender(
    @SerializedName("DynamicFieldExtenderType")
    val dynamicFieldExtenderType: String?,
)
