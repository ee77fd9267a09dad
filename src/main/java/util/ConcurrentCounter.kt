/*
 * Counts how often each element occurs, safely across threads. Each element is mapped to an
 * AtomicInteger that is created the first time the element is incremented.
 */
package util

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ConcurrentCounter<T>() {
    constructor(collection: Collection<T>) : this(){
        addAll(collection)
    }
    private val counts = ConcurrentHashMap<T, AtomicInteger>()
    private fun newCounter() = AtomicInteger()
    fun increment(element: T) {

        // Only one counter is kept per key, even when several threads add the same new key at
        // once.
        counts.getOrPut(element, ::newCounter).incrementAndGet()
    }

    fun getCounts(): List<Pair<T, Int>> {
        // The counts are read one at a time, so concurrent increments may or may not show up.
        return counts.entries.map { (k, v) -> k to v.get() }
    }

    fun addAll(collection: Collection<T>) {
        collection.forEach { increment(it) }
    }

    fun reset() {

        // Keys are kept, so `getCounts` still lists them with a count of 0.
        counts.values.forEach { it.set(0) }
    }
}
