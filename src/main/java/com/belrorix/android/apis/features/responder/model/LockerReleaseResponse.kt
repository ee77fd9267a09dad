/*
 * Release result with a non-null Boolean Result and a nullable ErrorId, which reads null if the
 * JSON omits it.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class LockerReleaseResponse(
    @SerializedName("Result")
    val result: Boolean,
    @SerializedName("ErrorId")
    val errorId: Int?
)
