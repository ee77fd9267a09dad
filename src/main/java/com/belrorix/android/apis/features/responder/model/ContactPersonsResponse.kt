/*
 * Wraps a JSON response whose ContactPersonRequestItems array Gson reads into ContactPersonItem
 * objects.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * The list is null when its key is absent.
 */
data class ContactPersonsResponse(
    @SerializedName("ContactPersonRequestItems") val contactPersonRequestItems: List<ContactPersonItem>?
)
