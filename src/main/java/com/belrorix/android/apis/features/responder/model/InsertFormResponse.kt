/*
 * Reads the MissionTemplate returned by an insert-form call from key MissionTemplate.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class InsertFormResponse(
    @SerializedName("MissionTemplate")
    val missionTemplate: MissionTemplate,
)
