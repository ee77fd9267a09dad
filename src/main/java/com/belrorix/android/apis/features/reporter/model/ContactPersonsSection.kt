/*
 * Request section that lists contact items to send and defaults to an empty list.
 */
package com.belrorix.android.apis.features.reporter.model

import com.google.gson.annotations.SerializedName

data class ContactPersonsSection(
    @SerializedName("ContactPersonRequestItems")
    val contactPersonRequestItems: List<ContactPersonRequestItem> = emptyList(),
) {
    companion object {
        /**
         * One shared instance with no items.
         */
        val empty = ContactPersonsSection()
    }
}
