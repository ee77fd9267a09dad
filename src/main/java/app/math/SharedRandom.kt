/*
 * Process-wide random source, seeded once from System.nanoTime, returning doubles from min up to
 * max.
 */
package app.math

import kotlin.random.Random

class SharedRandom {
    companion object {
        private val random = Random(System.nanoTime())
        fun nextInRange(min: Double, max: Double): Double {
            return random.nextDouble(min, max)
        }
    }
}
