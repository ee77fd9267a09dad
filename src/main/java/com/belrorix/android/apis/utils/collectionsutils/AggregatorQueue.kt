package com.belrorix.android.apis.utils.collectionsutils

import java.util.concurrent.ConcurrentLinkedQueue
import time.Clock
import util.ConcurrentCounter

/**
 * An aggregator container that flushes its content on after a threshold
 */
class AggregatorQueue<T>(private val thresholdSeconds: Int, private val trimToSize: Int) :
    ConcurrentLinkedQueue<T>() {

    private var lastFlushTime: Long = -1
    private val buffer = ConcurrentCounter<T>()

    /**
     * Counts the element, and once thresholdSeconds have passed since the last flush hands all
     * counts to onFull, then clears them.
     */
    fun addAndFlush(element: T, onFull: (List<Pair<T, Int>>) -> Unit) {
        buffer.increment(element)
        if (Clock.secondsSince(lastFlushTime) >= thresholdSeconds) {
            onFull.invoke(buffer.getCounts())
            buffer.reset()
            lastFlushTime = Clock.now()
        }
    }
}
