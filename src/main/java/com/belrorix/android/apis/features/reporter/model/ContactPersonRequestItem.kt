/*
 * Gson request item pairing a mobile user ID with a contact kind that defaults to 6.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class ContactPersonRequestItem(
    @SerializedName("ContactKindID")
    val contactKindID: Int = 6,
    @SerializedName("MobileUserID")
    val mobileUserID: Long,
)
