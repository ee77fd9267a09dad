/*
 * Gson model for one dynamic field value tied to a mission; every property is nullable, so a
 * missing JSON key leaves that property null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DynamicFieldSetItem(
    @SerializedName("MissionId")
    val missionId: Long?,
    @SerializedName("ID")
    val id: String?,
    @SerializedName("ExternalInterfaceID")
    val externalInterfaceID: String?,
    @SerializedName("Value")
    val value: String?,
    @SerializedName("SelectedValues")
    val selectedValues: String?,
    @SerializedName("Type")
    val type: String?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("UpdatorId")
    val updatorId: Long?,
    @SerializedName("SetAsTitleName")
    val setAsTitleName: Boolean?,
    @SerializedName("SearchableField")
    val searchableField: Boolean?,
    @SerializedName("ShowInReport")
    val showInReport: Boolean?
)
