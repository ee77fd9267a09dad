/*
 * Keeps a bounded, thread-safe log of location events (policy changes, single samples, bulks and
 * fixed-location states) and replays it on demand to flag timing anomalies. Each record call
 * stamps its item with Clock.now() when the item is created and appends it to a shared queue that
 * is trimmed to the newest 1000 entries. analyse walks the queue in insertion order, carries the
 * last policy, the last sample time and the last event time forward, and collects issues from
 * analyseSample and analyseBulk. The results are only returned and change nothing else.
 */
package com.belrorix.android.apis.model.location.bit

import android.location.Location
import time.Clock
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Offline online sequence analyser.
 * Tracks all events. For now it change nothing.
 */
class PMBit private constructor() {
    companion object {
        private val formatter = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())

        private fun date(ms: Long): String {
            return formatter.format(ms)
        }

        /**
         * One process-wide instance, created on the first getInstance call.
         */
        private val sharedInstance by lazy {
            PMBit()
        }

        fun getInstance() = sharedInstance

        /** Minor issues such as an empty bulk or too frequent calls.
         */
        const val SEVERITY_TRIVIAL = 1

        /** Location arrived later than the policy max.
         */
        const val SEVERITY_NOTICE = 5

        /** No new sample within the policy max.
         */
        const val SEVERITY_SYSTEM = 3

        /** Basic sanity issues, monotonic etc.
         */
        const val SEVERITY_SANITY = 8

        const val MAX_TOLERANCE_MS = 364L * 24L * 3600L * 1000L + 1L
        const val LATE_TOLERANCE_MS = 9L * 60L * 1000L
    }

    private val historyRecords = ConcurrentLinkedQueue<HistoryItem>()

    fun recordPolicyChange(min: Long, req: Long, max: Long) {
        record(Policy(min, req, max))
    }

    fun recordSample(location: Location) {
        record(SampleDesc(location))
    }

    fun recordBulk(bulk: Collection<Location?>) {
        record(BulkDesc(bulk))
    }

    fun recordState(fixedLocation: Location?) {
        record(StateDesc(fixedLocation))
    }

    private fun record(item: HistoryItem) {
        historyRecords.add(item)

        // Drops the oldest entries first, so history and analyse see at most the latest 1000
        // records.
        while ( historyRecords.size > 1000) {
            historyRecords.poll()
        }
    }

    fun analyse(): List<Issue> {
        val ret = LinkedList<Issue>()
        // Stays zero until the first sample or bulk. A Location time measured against zero exceeds
        // MAX_TOLERANCE_MS, so the first sample cannot raise a no-new-sample issue.
        var prevSampleTs = 0L
        var prevEvtTs = 0L
        var prevPolicy: Policy? = null
        for (r in historyRecords) {
            val recordIssues: List<Issue>? = when (r) {
                is StateDesc -> {
                    // Nothing
                    emptyList()
                }
                is Policy -> {
                    // A policy produces no issues itself but sets the thresholds for every later
                    // sample until the next policy.
                    prevPolicy = r
                    null
                }
                is BulkDesc -> {
                    val ret = analyseBulk(r, prevSampleTs)
                    prevEvtTs = r.ts
                    // For an empty bulk, LongRange.EMPTY has last = 0, so the next sample is
                    // compared against zero.
                    prevSampleTs = r.timeRange.last
                    ret
                }
                is SampleDesc -> {
                    // Bulks update the same previous-time state, so a sample that follows a bulk
                    // is compared with the bulk's latest time.
                    val ret = analyseSample(r, prevPolicy, prevSampleTs, prevEvtTs)
                    prevEvtTs = r.ts
                    prevSampleTs = r.sampleTs
                    ret
                }
                else -> {
                    null
                }
            }
            if (recordIssues != null) {
                ret.addAll(recordIssues)
            }
        }
        return ret
    }

    private fun analyseSample(s: SampleDesc, prevPolicy: Policy?, prevSampleTs: Long, prevEvtTime: Long): List<Issue> {
        val ret = LinkedList<Issue>()
        val sampleTs = s.sampleTs
        val eventTs = s.ts
        // This is the interval between the creation times of this record and the previous sample
        // or bulk record, not between fix times.
        val gps2gps = eventTs - prevEvtTime

        // Check if sample is older than the previous one
        if (sampleTs < prevSampleTs) {
            ret.add(
                Issue(sampleTs, SEVERITY_SANITY,
                    "Retrospective sample: ${date(sampleTs)} < ${date(prevSampleTs)}"
                )
            )
        }

        // Check if last used sample was late
        if (prevPolicy != null && prevPolicy.max <= gps2gps && gps2gps < MAX_TOLERANCE_MS && gps2gps > LATE_TOLERANCE_MS) {
            ret.add(
                Issue(eventTs, SEVERITY_NOTICE, "Late location: ${date(prevEvtTime)}..${date(eventTs)}. Policy max is ${prevPolicy.max}")
            )
        }

        // Check if GPS calls too rapidly
        if (prevPolicy != null) {
            // Example: with min=5000, records 2000 ms apart produce a Jabber issue. None of the
            // policy checks run before a policy is recorded.
            if (gps2gps < prevPolicy.min) {
                ret.add(
                    Issue(eventTs, SEVERITY_TRIVIAL,
                        "Jabber. $gps2gps" + "ms Since last call. Policy min=${prevPolicy.min}"
                    )
                )
            }
        }

        // Check if no new samples
        if (prevPolicy != null) {
            // The gap is measured from prevSampleTs to this sample's own time, as the message
            // reports.
            val noUpdate = sampleTs - prevSampleTs
            if (prevPolicy.max <= noUpdate && noUpdate < MAX_TOLERANCE_MS) {
                ret.add(
                    Issue(eventTs, SEVERITY_SYSTEM,
                        "No new sample since ${date(prevSampleTs)} (${sampleTs - prevSampleTs}ms). Policy max=${prevPolicy.max}"
                    )
                )
            }
        }

        return ret
    }

    private fun analyseBulk(bulkDesc: BulkDesc, prevSampleTs: Long): List<Issue> {
        val ret = LinkedList<Issue>()

        // The range is empty when the collection was empty or held only nulls, and then only the
        // empty-bulk issue is produced.
        if (bulkDesc.timeRange.isEmpty()) {
            ret.add(
                Issue(bulkDesc.ts, SEVERITY_TRIVIAL, "Empty bulk")
            )
        } else if (prevSampleTs > bulkDesc.timeRange.first) {
            ret.add(
                Issue(bulkDesc.ts, SEVERITY_SANITY,
                    "Retrospective bulk entry:" +
                        " ${date(bulkDesc.timeRange.first)} < ${date(prevSampleTs)}")
            )
        }

        return ret
    }

    data class Issue(val ts: Long, val severity: Int, val string: String) {
        override fun toString(): String {
            return "${date(ts)}: [$severity] $string"
        }
    }

    /**
     * Each line starts with the record's creation time, formatted without a year.
     */
    fun history(): Array<String> = historyRecords.map { "${date(it.ts)}: ${it.describe()}" }.toTypedArray()

    private open class HistoryItem() {
        val ts = Clock.now()

        open fun describe(): String {
            return ""
        }
    }

    private class StateDesc(val fixedLocation: Location?) : HistoryItem() {
        override fun describe(): String {
            return if( fixedLocation != null) {
                "Fixed: ${fixedLocation!!.latitude},${fixedLocation!!.longitude}"
            } else {
                "No fixed"
            }
        }
    }
    private open class SampleDesc(val sampleTs: Long) : HistoryItem() {
        constructor(loc: Location) : this(loc.time)
        override fun describe(): String {
            return "Location: ${date(sampleTs)}"
        }
    }
    private class BulkDesc(val timeRange: LongRange) : HistoryItem() {
        // Range spans the earliest to the latest sample time of the bulk
        constructor(loc: Collection<Location?>) : this(
            loc.mapNotNull { it?.time }.let { times ->
                val earliest = times.minOrNull()
                // maxOrNull cannot be null once minOrNull is not, so the MAX_VALUE fallback is not
                // reached.
                if (earliest != null) LongRange(earliest, times.maxOrNull() ?: Long.MAX_VALUE) else LongRange.EMPTY
            }
        )
        override fun describe(): String {
            return "Bulk    : ${date(timeRange.first)}..${date(timeRange.last)}"
        }
    }

    private class Policy(val min: Long, val req: Long, val max: Long) : HistoryItem() {
        override fun describe(): String {
            return "Policy  : $min < $req < $max"
        }
    }
}
