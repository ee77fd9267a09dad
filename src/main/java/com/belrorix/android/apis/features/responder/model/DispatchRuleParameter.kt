/*
 * Holds one rule id and its string value as parsed by Gson; a missing key leaves that field null.
 */
package com.belrorix.android.apis.features.responder.model

import com.google.gson.annotations.SerializedName

data class DispatchRuleParameter(
    @SerializedName(value = "RuleId")
    val ruleId: Int?,
    @SerializedName(value = "Value")
    val value: String?
)
