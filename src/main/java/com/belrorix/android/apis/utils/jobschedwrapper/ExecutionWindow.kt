package com.belrorix.android.apis.utils.jobschedwrapper

/**
 * When a background job may run, in milliseconds from now: not before [minLatencyMs], and, where
 * the scheduler allows it, not after [maxLatencyMs].
 */
data class ExecutionWindow(val minLatencyMs: Long, val maxLatencyMs: Long)
