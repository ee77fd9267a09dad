/*
 * Wraps a single string key, serialized by Gson as the JSON field Key.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class ItemLockKey(
    @SerializedName("Key")
    val key: String
)
