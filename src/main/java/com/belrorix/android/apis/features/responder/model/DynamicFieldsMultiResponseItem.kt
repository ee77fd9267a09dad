/*
 * Gson model pairing one mission template with its list of dynamic field values; either side may
 * be null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldsMultiResponseItem(
    @SerializedName("MissionTemplate")
    val missionTemplate: MissionTemplate?,
    @SerializedName("DynamicFields")
    val dynamicFields: List<DynamicFieldSetItem>?
)
