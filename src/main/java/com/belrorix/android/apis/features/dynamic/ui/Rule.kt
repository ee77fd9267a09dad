/*
 * Holds a JSON-mapped rule that names a target field, a type and a list of attributes, and exposes
 * only the first attribute's conditions.
 */
package com.belrorix.android.apis.features.dynamic.ui

import com.google.gson.annotations.SerializedName

class Rule(
    @SerializedName("For") val forField: String,
    @SerializedName("Type") val type: String,
    @SerializedName("Attrs") val attrs: List<Attr> ) {

    /**
     * Returns null when attrs is empty; any attributes after the first are ignored.
     */
    fun getConditions(): List<Condition>? {
        return attrs.firstOrNull()?.conditions
    }
}
