/*
 * Pairs a polygon feature with a Diff, which is passed on to BaseDiff.
 */
package com.belrorix.android.apis.features.map.model

data class PolygonFeatureDelta(
    val polygonFeature: PolygonFeature,
    override var diff : Diff
) : BaseDiff(diff)
