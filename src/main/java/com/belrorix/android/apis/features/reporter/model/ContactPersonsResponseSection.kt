/*
 * Response wrapper that reads the ContactPersonRequestItems array, the same JSON key
 * ContactPersonsSection sends.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class ContactPersonsResponseSection(
    @SerializedName("ContactPersonRequestItems")
    val contactPersonRequestItems: List<ContactPersonRequestItems>,
)
