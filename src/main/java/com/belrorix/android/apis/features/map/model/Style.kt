/*
 * Holds an icon URL that Gson reads from the JSON key iconUrl.
 */
package com.belrorix.android.apis.features.map.model

import com.google.gson.annotations.SerializedName

data class Style(
    @SerializedName("iconUrl") val iconUrl: String

)
