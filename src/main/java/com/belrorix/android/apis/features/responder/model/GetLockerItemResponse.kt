/*
 * Wraps the "Items" list of GenericLock entries, which is null when that key is absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class GetLockerItemResponse(
    @SerializedName("Items")
    val items: List<GenericLock>?
)
