package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import `in`.a_2

class ThreadLocalRandomSource : a_2() {
    /**
     * until is exclusive; if from >= until, IllegalArgumentException is thrown.
     */
    override fun g(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun i(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
    override fun j(): Random = ThreadLocalRandom.current()
}
