package com.belrorix.android.apis.features.dynamic.ui

import com.google.gson.annotations.SerializedName

/**
 * An attribute of a dynamic form field.
 *
 * @property attrName The name of the attribute.
 * @property attrType The type of the attribute.
 * @property attrVal The value of the attribute.
 * @property conditions The conditions of the attribute.
 */
class Attr(
    @SerializedName("AttrName")
    val attrName: String,
    @SerializedName("AttrType")
    val attrType: String,
    @SerializedName("AttrVal")
    val attrVal: String,
    @SerializedName("Conditions")
    val conditions: List<Condition>
)
