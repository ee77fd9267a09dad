/*
 * Gson model for one radio option, mapping capitalised JSON keys such as ID and OrderId onto
 * nullable Kotlin properties.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldRadioItem(
    @SerializedName("ID")
    val id: Int?,
    @SerializedName("Value")
    val value: String?,
    @SerializedName("OrderId")
    val orderId: Int?,
    @SerializedName("OptionKey")
    val optionKey: Int?,
)
