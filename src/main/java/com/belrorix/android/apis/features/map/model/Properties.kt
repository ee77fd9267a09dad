/*
 * Gson model of feature properties with class, title, address details, phone number and alias;
 * accuracy is the only reassignable field.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class Properties(
    @SerializedName("class")
    val clazz: Clazz,
    @SerializedName("title")
    val title: String?,
    @SerializedName("addressDetails")
    val addressDetails: AddressDetails,
    @SerializedName("phoneNumber")
    val phoneNumber: String?,
    @SerializedName("AliasName")
    val aliasName: String?,
    @SerializedName("Accuracy")
    var accuracy: Double
)
