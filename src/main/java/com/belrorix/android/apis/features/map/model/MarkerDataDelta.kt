/*
 * Pairs a marker with the Diff describing its change, also handed to BaseDiff.
 */
package com.belrorix.android.apis.features.map.model

data class MarkerDataDelta(
    val markerData: MarkerData,
    override var diff: Diff
): BaseDiff(diff){

    override fun equals(other: Any?): Boolean{
        if (this === other) return true
        if (other !is MarkerDataDelta) return false

        if (markerData != other.markerData) return false
        // Diff compares by identity, so separate but equal-looking Diff instances make deltas
        // unequal.
        if (diff !== other.diff) return false
        return true
    }

    override fun hashCode(): Int {
        var result = markerData.hashCode()
        result = 31 * result + diff.hashCode()
        return result
    }
}
