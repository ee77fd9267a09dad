/*
 * Release request that nests the lock key object under the JSON field Item.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class LockerReleaseRequest(
    @SerializedName("Item")
    val item: ItemLockKey
)
