package com.belrorix.android.apis.features.map.model

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * Gson can leave fillOpacity null despite this default, hence the 0.5 fallback below.
 */
data class PolygonProperties(
    @SerializedName("class")
    val cls : PolygonClass?,

    @SerializedName("title")
    val title : String?,

    @SerializedName("category")
    val category : String?,

    @SerializedName("fillColor")
    val fillColour: String?,

    @SerializedName("fillOpacity")
    val fillOpacity : Float? = 0.50f
) {
    // Method to get the color as an ARGB Int
    fun getFillArgb(): Int {
        // Parse hex color without alpha
        val baseColor = Color.parseColor(fillColour ?: "#000000") and 0x00FFFFFF
        // Apply alpha
        val alpha = ((fillOpacity ?: 0.5f) * 255).toInt()
        // Opacity 0.5 gives alpha 127, so #FF0000 becomes 0x7FFF0000.
        return baseColor or (alpha shl 24)
    }
}
