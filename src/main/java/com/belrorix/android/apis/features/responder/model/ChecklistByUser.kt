package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a single step in a response checklist.
 */
data class ChecklistByUser (

    //region API Response Fields
    /**
     * Description or name of the checklist step.
     */
    @SerializedName("ChecklistDesc") val checklistDesc: String?,

    /**
     * URL associated with the checklist step.
     */
    @SerializedName("ChecklistUrl") val checklistUrl: String?,

    /**
     * Value of the checklist step.
     */
    @SerializedName("ChecklistValue") val checklistValue: Boolean?,

    /**
     * Unique identifier for the checklist step.
     */
    @SerializedName("ChecklistId") val checklistId: Int?
    //endregion
)
