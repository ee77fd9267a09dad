/*
 * Holds one Gson-parsed address part: long name, short name and the type tags that classify it.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class AddressComponents(
    @SerializedName("long_name")
    val longName: String,

    @SerializedName("short_name")
    val shortName: String,

    @SerializedName("types")
    val types: List<String>,
)
