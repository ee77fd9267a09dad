/*
 * Adds random jitter around a value, seeded from nanoTime on first use.
 */
package com.belrorix.android.apis.features.proximity.intersections.model

import kotlin.random.Random

object MathUtils {
    private val rnd: Random by lazy { Random(System.nanoTime()) }

    /**
     * For e=1000 and diversion=50 the result is 950 to 1049, and diversion must be positive.
     */
    fun randomAbout(e: Long, diversion: Long) : Long{
        return e + rnd.nextLong(-diversion, diversion)
    }
}
