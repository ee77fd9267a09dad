/*
 * Pairs an input field's code, type data and order with the entered value or picked choice, plus
 * its entry kind. Equality and hashing cover all six properties, so a filled entry differs from an
 * empty one.
 */
package com.belrorix.android.apis.features.reporter.model

data class InfoData(
    val code: Int,
    val typeData: TypeData,
    val order: Int,
    var value: String? = null,
    var selected: TypeValue? = null,
    val inputType: InputType
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InfoData) return false

        if (code != other.code) return false
        if (typeData != other.typeData) return false
        if (order != other.order) return false
        if (value != other.value) return false
        if (selected != other.selected) return false
        if (inputType != other.inputType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + typeData.hashCode()
        result = 31 * result + order
        // A null value or selection adds 0, which matches equals, where two nulls count as equal.
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + (selected?.hashCode() ?: 0)
        result = 31 * result + inputType.hashCode()
        return result
    }
}
