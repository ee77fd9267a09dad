/*
 * Holds one typed key/value detail entry; type defaults to -1 and value to null.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import com.google.gson.annotations.SerializedName

data class DynamicDetails constructor(

    @SerializedName("Type") val type: Int = -1,
    @SerializedName("Key") val key: String,
    @SerializedName("Value") val value: String? = null
)
