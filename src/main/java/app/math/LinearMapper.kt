/*
 * Maps values linearly from the domain interval onto the range interval, and can clamp the output
 * to fixed bounds.
 */
package app.math

class LinearMapper(domainMin: Double, domainMax: Double, rangeMin: Double, rangeMax: Double) {
    /**
     * Example: domain 0..10 onto range 0..100 gives scale 10 and shift 0, so map(5) returns 50.
     */
    private val scale = (rangeMax - rangeMin) / (domainMax - domainMin)
    private val shift = rangeMax - scale * domainMax
    private var transform : (Double) -> Double = { x -> x }

    fun clampTo(min: Double, max: Double) : LinearMapper {
        transform = { x -> clamp(min, max, x) }
        return this
    }

    fun map(value: Double): Double {
        val result = scale * value + shift
        return transform(result)
    }

    private fun clamp(min: Double, max: Double, value: Double): Double {
        if ( value<min ) return min
        if ( value<=max ) return value
        return max
    }
}
