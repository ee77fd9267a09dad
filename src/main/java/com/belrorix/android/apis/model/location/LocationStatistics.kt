/*
 * Keeps in-memory counters and timestamps for beacon and GPS sends, and measures the shortest and
 * longest gaps between successive submissions and between successful GPS transmissions. Callers
 * report events through the mark methods, and each one stamps Clock.now().
 * markLocationSubmittedForSending feeds the submission gaps, a successful markGpsSent feeds the
 * transmission gaps, and markPolicyChange clears both so no gap spans a policy switch. Beacon and
 * GPS sends share the success and failure counters. toString renders the whole state as text.
 */
package com.belrorix.android.apis.model.location

import android.location.Location
import app.date.IsoDateUtils
import time.Clock
import geo.describe
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

/**
 * Measures time between record samples and between submissions and publication
 */
class LocationStatistics {
    /**
     * Stays -1 until the first successful send of either kind, since both markBeaconsSent and
     * markGpsSent set it.
     */
    var lastSuccessfulSendTime: Long = -1L

    var lastLocationSubmittedForSendingAt: Long = 0
        private set

    /**
     * Gaps between submissions for sending
     */
    private val submissionGaps = TimeGaps()

    /**
     * Contiguity of actual transmissions
     */
    private val transmitterGaps = TimeGaps()

    private var lastSuccessfulSentLocation: Location? = null

    private var lastFailedSendTime: Long = -1L
    private var successCount = 0
    private var failureCount = 0

    /**
     * Turns a series of report calls into the minimum and maximum interval between consecutive
     * ones.
     */
    class TimeGaps() {
        /**
         * Time of the last report
         */
        private var lastSampleTime: Long = -1L

        /**
         * min stays Long.MAX_VALUE and max stays -1 until two reports follow a reset, because the
         * first report only sets the baseline.
         */
        var min = Long.MAX_VALUE
            private set
        var max = -1L
            private set

        /**
         * Forgets the collected gaps
         */
        fun reset() {
            min = Long.MAX_VALUE
            max = -1L
            lastSampleTime = -1L
        }

        /**
         * Records the gap since the previous report
         */
        fun report() {
            val sampleTime = Clock.now()
            // A negative value means there is no baseline yet. Example: reports at 1000, 3500 and
            // 4000 give gaps of 2500 and 500, so min=500 and max=2500.
            if (lastSampleTime >= 0L) {
                val gap = sampleTime - lastSampleTime
                min = min(min, gap)
                max = max(max, gap)
            }
            lastSampleTime = sampleTime
        }

        override fun toString(): String {
            // Divides by 1000 as if the values were milliseconds, so the example above prints
            // (min=0.5, max=2.5).
            fun toSec(ms: Long) = ms / 1000f
            return "(" +
                    "min=${toSec(min)}, " +
                    "max=${toSec(max)}" +
                    ")"
        }
    }

    /**
     * Updates the shared counters and timestamps but, unlike markGpsSent, does not feed
     * transmitterGaps.
     */
    fun markBeaconsSent(success: Boolean) {
        val now = Clock.now()
        if (success) {
            lastSuccessfulSendTime = now
            successCount++
        } else {
            lastFailedSendTime = now
            failureCount++
        }
    }

    /**
     * Records the result of a location transmission.
     */
    fun markGpsSent(success: Boolean, location: Location) {
        latestLocationSentTime = LocationSendTime(location)
        val now = Clock.now()
        if (success) {
            // Only successful transmissions count toward the transmission gaps, and a failure
            // leaves the baseline unchanged.
            transmitterGaps.report()
            lastSuccessfulSendTime = now
            lastSuccessfulSentLocation = location
            successCount += 1
        } else {
            lastFailedSendTime = now
            failureCount += 1
        }
    }

    /**
     * Just controls submission flow.
     */
    fun markLocationSubmittedForSending() {
        lastLocationSubmittedForSendingAt = Clock.now()
        submissionGaps.report()
    }

    /**
     * Resets its time contiguity metrics
     */
    fun markPolicyChange() {
        // Somebody changed the geo policy
        transmitterGaps.reset()
        // After this, the next report on each TimeGaps only sets its baseline again.
        submissionGaps.reset()
    }

    /**
     * Pairs the fix time carried by the Location with the moment it was handed over for sending.
     */
    data class LocationSendTime(val sampleTime: Long, val sendTime: Long) {
        constructor(location: Location) : this(location.time, Clock.now())
    }

    private var latestLocationSentTime: LocationSendTime
            by Delegates.observable(LocationSendTime(0, 0)) { _, old, new ->
                old.sampleTime
                new.sampleTime
            }

    override fun toString(): String {
        return "LocationStatistics:\n" +
                "lastSuccessfulSendTime=${IsoDateUtils.formatIsoUtc(lastSuccessfulSendTime)}\n" +
                "lastLocationSubmittedForSendingAt=${IsoDateUtils.formatIsoUtc(lastLocationSubmittedForSendingAt)}\n" +
                "lastSuccessfulSentLocation=${lastSuccessfulSentLocation?.describe()}\n" +
                "success:failure count $successCount:$failureCount\n" +
                "Gaps: " +
                "Submission=$submissionGaps, " +
                "Transmitting=$transmitterGaps" +
                "\n"
    }

    companion object {
        private const val LOG_TAG = "GpsStatistics"
    }
}
