/*
 * Response whose Result flag is nullable, so a missing JSON field reads null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class InsertInvalidScanningAlertResponse(
    @SerializedName("Result")
    val result: Boolean?
)
