/*
 * Pairs a circle with its Diff state. Equality and hash use both fields, so a change of state
 * alone makes two deltas unequal; toString shows the state name and the circle's accuracy, or
 * null.
 */
package com.belrorix.android.apis.features.map.model

data class CircleDataDelta(val circleData: CircleData, override var diff: Diff): BaseDiff(diff) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CircleDataDelta) return false
        if (circleData != other.circleData) return false
        if (diff != other.diff) return false

        return true
    }

    override fun hashCode(): Int {
        var result = circleData.hashCode()
        result = 31 * result + (diff.hashCode())
        return result
    }

    override fun toString(): String {
        return "${diff.name}: ${circleData.properties?.accuracy}"
    }
}
