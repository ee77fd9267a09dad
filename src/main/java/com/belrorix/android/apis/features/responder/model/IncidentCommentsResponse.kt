/*
 * Gson-parsed list of incident comments plus a separate last comment item, each null when its JSON
 * key is absent.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class IncidentCommentsResponse(
    @SerializedName("IncidentCommentItems")
    val incidentCommentItems: List<IncidentCommentItem>?,
    @SerializedName("LastIncidentCommentItem")
    val lastIncidentCommentItem: IncidentCommentItem?

)
