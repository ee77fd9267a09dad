package com.belrorix.android.apis.features.proximity.sequences

import android.content.Context

/**
 * Base class for all sequences of actions that may be required if a policy
 * settings respond to an event in the other peers policies.
 */

abstract class PolicyEventSequence(protected val context: Context) {

    /**
     * Status is written only by execute, so it tracks one run of executeInternal.
     */
    enum class Status {
        Idle,
        Started,
        Ended,
        Failed
    }

    var status: Status = Status.Idle

    /**
     * Any Exception from executeInternal, including coroutine cancellation, ends as Failed and is
     * not rethrown.
     */
    suspend fun execute() {
        status = Status.Started

        try {
            executeInternal()
            status = Status.Ended
        } catch (ex: Exception) {
            status = Status.Failed
        }
    }

    abstract suspend fun executeInternal()
}
