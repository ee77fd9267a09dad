/*
 * Converts degrees to radians for any Number, so 180 gives π.
 */
@file:JvmName("MathUtilsKt")

package com.belrorix.android.apis.features.proximity.intersections.model

val Number.degToRad: Double
    get() {
        return this.toDouble() * Math.PI / 180.0
    }
