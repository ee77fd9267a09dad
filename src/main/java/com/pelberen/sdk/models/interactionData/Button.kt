/*
 * Gson-mapped button model; text, id and type stay null when their JSON keys are absent.
 */
package com.pelberen.sdk.models.interactionData

import com.google.gson.annotations.SerializedName

open class Button {
    @SerializedName("text")
    var text: String? = null

    @SerializedName("id")
    val id: String? = null

    @SerializedName("type")
    var type: String? = null
}
