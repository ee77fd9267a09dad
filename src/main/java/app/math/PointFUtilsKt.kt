/*
 * Euclidean distance between PointF values, with float differences widened to double before
 * squaring.
 */
package app.math

import android.graphics.PointF

import kotlin.math.sqrt

fun PointF.distance(other: PointF): Double {
    return sqrt(squareFloat(other.x - x) + squareFloat(other.y - y))
}

fun square(x: Double): Double {
    return x * x
}

fun squareFloat(x: Float): Double {
    return square(x.toDouble())
}
