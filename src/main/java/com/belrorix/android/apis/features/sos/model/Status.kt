/*
 * Lookup outcomes of the SOS query, mapped by Gson from numeric strings.
 */
package com.belrorix.android.apis.features.sos.model

import com.google.gson.annotations.SerializedName

enum class Status {
    @SerializedName("0")Success,
    @SerializedName("1")NotFound,
    @SerializedName("2")Closed,
    @SerializedName("3")MissingOriginId
}
