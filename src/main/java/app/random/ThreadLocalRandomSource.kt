/*
 * Backs a Kotlin Random with the calling thread's ThreadLocalRandom; the suppression lets it
 * extend the internal AbstractPlatformRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

internal class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
    /**
     * This getter runs on every access, so each call uses the current thread's own generator.
     */
    override val impl: Random get() = ThreadLocalRandom.current()
}
