/*
 * Wraps a MissionTemplate under the JSON key MissionTemplate for an insert-form request body.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class InsertFormRequest(
    @SerializedName("MissionTemplate")
    val missionTemplate: MissionTemplate,
)
