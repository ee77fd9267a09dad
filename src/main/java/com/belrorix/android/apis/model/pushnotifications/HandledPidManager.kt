package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle
import com.belrorix.android.apis.lifecycle.LifeCycleRegistrar
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import java.util.concurrent.ConcurrentHashMap

/**
 * Manager to handle tracking all push notification pids and testids that have been received. And
 * can also set a state depending if the pid was done or failed to handle. This is needed so we aren't
 * duplicating push notification messages with the same pid and testid.
 */
class HandledPidManager {
    private enum class PidState {
       NeverEncountered,
       Handling,
       Done,
       FailedToHandle
    }

    /**
     * Pids and test ids live in separate maps, so the same number used as both is tracked
     * independently.
     */
    private val receivedPIDs = ConcurrentHashMap<Long, PidState>()
    private val receivedTestIDs = ConcurrentHashMap<Long, PidState>()

    // Clears all tracked ids on logout
    private val listener = object : LifeCycleRegistrar.EventListener {
        override fun onEvent(
            event: LifeCycleRegistrar.ShutdownEvents,
            bundle: Bundle,
            markDone: LifeCycleRegistrar.EventLatch
        ) {
            // Both maps are emptied on logout, so ids seen earlier are processed again in the next
            // session.
            receivedPIDs.clear()
            receivedTestIDs.clear()
            markDone.countDown()
        }
    }

    init {
        LifeCycleShell.registrar.registerListener(listener)
    }

    /**
     * Only pids are cleared here; test ids remain until logout.
     */
    fun cleanup() {
        receivedPIDs.clear()
    }

    companion object {
        /**
         * The lazy delegate is synchronized by default, so one instance is built and the logout
         * listener is registered once.
         */
        private val sharedInstance: HandledPidManager by lazy { HandledPidManager() }

        fun getInstance() = sharedInstance
    }

    /**
     * Mark push notification pid as done
     * @param pid push notification pid to mark done.
     *        If it already exists will replace and return whether the previous state was not done
     */
    internal fun markPidDone(pid: Long) = receivedPIDs.put(pid, PidState.Done) != PidState.Done

    /**
     * Mark push notification pid as error state so we can try handling it still if happens again
     * @param pid push notification pid to mark as failed.
     *        Returns false if it is already done or already marked as failed
     */
    internal fun markPidError(pid: Long) = markIdError(pid, receivedPIDs)

    /**
     * Flags a pid as one that we have already attempted to construct a push notification. Note that
     * it will try to process this pid irrespective of whether the push notification is notified (i.e. Not filtered out)
     * @param pid Push notification pid to add to set.
     *        Returns whether this pid should be processed
     */
    fun markReceivedPid(pid: Long): Boolean = markReceivedId(pid, receivedPIDs)

    /**
     * Flags a test id as one that we have already attempted to construct a push notification. Note that
     * it will try to process this test id irrespective of whether the push notification is notified (i.e. Not filtered out)
     * @param testId Push notification test id to add to set.
     *        Returns whether this test id should be processed
     */
    fun markReceivedTestId(testId: Long): Boolean = markReceivedId(testId, receivedTestIDs)

    /**
     * Mark push notification testId as done
     * @param pid push notification test id to mark done.
     *        If it already exists will replace and return whether the previous state was not done
     */
    internal fun markTestIdDone(pid: Long) = receivedTestIDs.put(pid, PidState.Done) != PidState.Done

    /**
     * Mark push notification testId as error state so we can try handling it still if happens again
     * @param testId push notification test id to mark as failed.
     *        Returns false if it is already done or already marked as failed
     */
    internal fun markTestIdError(testId: Long) = markIdError(testId, receivedTestIDs)

    /**
     * Mark specific id as failed to handle, unless it is already done.
     */
    private fun markIdError(id: Long, archive: ConcurrentHashMap<Long, PidState>): Boolean {
        // Done is final, so an error never overwrites it. Returns false if the id was already
        // FailedToHandle, since put returns the previous state.
        return when (archive[id]) {
            PidState.Done -> false
            else -> archive.put(id, PidState.FailedToHandle) != PidState.FailedToHandle
        }
    }

    /**
     * Mark pid or testid as something we've seen and as being handled if it should be processed.
     * Return boolean flag if we should process this pid and not skip
     *
     * Will be false if negative
     * Will be true if it was not seen before
     * Will be false if it's Done
     * Will be true if it was FailedToHandle
     * Will be false it's currently in Handling still.
     */
    private fun markReceivedId(id: Long, archive: ConcurrentHashMap<Long, PidState>): Boolean {
        // Negative ids are rejected and never stored.
        if (id < 0) return false

        // A null or NeverEncountered result means no one has claimed the id yet, and
        // FailedToHandle allows a retry. Each of these moves to Handling, so a repeat delivery
        // returns false until the id is marked Done or failed.
        return when (archive.putIfAbsent(id, PidState.NeverEncountered)) {
            null, PidState.NeverEncountered, PidState.FailedToHandle-> {
                archive.put(id, PidState.Handling)
                true
            }
            else-> false
        }
    }
}
