/*
 * Wraps a list of circles, empty by default when none is given.
 */
package com.belrorix.android.apis.features.map.model

data class Circles(
    val circles: List<CircleData> = ArrayList()
)
