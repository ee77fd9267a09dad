/*
 * Records HTTP calls process-wide in one shared instance, grouped by URL, and renders them as a
 * text table. A caller gets a descriptor from trackHttpCall before the request, then calls done to
 * store its duration or failed to replace the outcome. summary may run at any time and lists every
 * call recorded so far, slowest first.
 */
package com.belrorix.android.apis.model.transport

import time.Clock

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class HttpStatistics {
    private val data = ConcurrentHashMap<String, ConcurrentLinkedQueue<CallDescriptor>>()

    companion object {
        val instance = HttpStatistics()

        fun done(descriptor: CallDescriptor) {
            descriptor.doneCall()
        }

        fun failed(descriptor: CallDescriptor, reason: String) {
            descriptor.failed(reason)
        }

        fun trackHttpCall(url: String, payloadLength: Int): CallDescriptor {
            val descriptor = CallDescriptor(url, payloadLength)
            // putIfAbsent returns the existing queue, or null when this call inserted the new one,
            // which is then read back from the map; concurrent first calls for one URL thus share
            // a single queue.
            val queue = instance.data.putIfAbsent(url, ConcurrentLinkedQueue())
            val callQueue = if (null == queue) {
                instance.data[url]
            } else {
                queue
            }

            // the call queue is elements which stores all the calls for a given url
            // traverse by list will give the full set of calls ordered by FIFO
            callQueue?.add(descriptor)
            return descriptor
        }
    }

    /**
     * Flattens every per-URL queue into one list; calls not yet done still show duration 0, so
     * they sort last.
     */
    fun summary(): String {
        val allValues : List<CallDescriptor> = data.values.fold(ArrayList()) { acc, queue ->
            acc.addAll(queue)
            acc
        }

        return "HttpStatistics:\n" + CallDescriptor.header() + "\n" + allValues.sortedByDescending { it.duration }.joinToString("\n") + "\n---END---"
    }

    class CallDescriptor(private val url: String, private val payloadLength: Int) {
        var duration: Int = 0

        companion object {
            val formatter = SimpleDateFormat("dd HH:mm:ss.SSS", Locale.getDefault())

            fun header(): String {
                return "URL, TIME, dt, Len, Result"
            }
        }

        val timeStamp: Long = Clock.now()
        var outcome: String = "success"

        fun doneCall() : CallDescriptor {
            duration = Clock.elapsedSince(timeStamp).toInt()
            return this
        }

        fun failed(reason: String) {
            outcome = reason
        }

        override fun toString(): String {
            return url +
                    "\t " + formatter.format(Date(timeStamp)) +
                    "\t " + duration +
                    "\t " + payloadLength + " ==> " + outcome
        }
    }
}
