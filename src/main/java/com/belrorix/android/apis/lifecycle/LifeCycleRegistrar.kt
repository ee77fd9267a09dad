/*
 * Holds weak registrations of shutdown listeners and fans shutdown events out to them. Each
 * dispatch returns a latch sized to the current listener count, and the caller can await it until
 * every listener has counted down. A single registerListener call files the listener under every
 * ShutdownEvents name, so it receives both the starting and complete events.
 */
package com.belrorix.android.apis.lifecycle

import android.os.Bundle
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import java.util.concurrent.CountDownLatch

class LifeCycleRegistrar :
    WeakRegister<LifeCycleRegistrar.EventListener>() {

    /**
     * Thin wrapper over CountDownLatch that is handed to each listener so it can report when its
     * shutdown work is done.
     */
    class EventLatch(count: Int) {

        private val latch = CountDownLatch(count)

        /**
         * An interrupt ends the wait silently, so the caller cannot tell a finished latch from an
         * interrupted one.
         */
        fun await() {
            try {
                latch.await()
            } catch (_: InterruptedException) {
            }
        }

        fun countDown() {
            latch.countDown()
        }

    }

    enum class ShutdownEvents {
        STARTING_SHUTDOWN_EVENT,
        SHUTDOWN_COMPLETE_EVENT,
    }

    interface EventListener {
        fun onEvent(event: ShutdownEvents, bundle: Bundle, eventLatch: EventLatch)
    }

    /**
     * The latch count is fixed from the callees found at dispatch, so with 3 listeners await
     * returns after 3 countDown calls, and with none it returns at once. A listener that throws is
     * counted down here. A listener that returns without counting down leaves await blocked. A
     * null startData is replaced by an empty Bundle.
     */
    private fun dispatchEvent(event: ShutdownEvents, startData: Bundle?): EventLatch {
        val listeners = getCallees(event.name)
        val latch = EventLatch(listeners.size)
        for (listener in listeners) {
            try {
                listener.onEvent(
                    event, startData ?: Bundle(), latch)
            } catch (_: Exception) {
                latch.countDown()
            }
        }
        return latch
    }

    fun dispatchStartingShutdown(startData: Bundle): EventLatch {
        return dispatchEvent(ShutdownEvents.STARTING_SHUTDOWN_EVENT, startData)
    }

    fun dispatchShutdownComplete(startData: Bundle): EventLatch {
        return dispatchEvent(ShutdownEvents.SHUTDOWN_COMPLETE_EVENT, startData)
    }

    fun registerListener(listener: EventListener) {
        // Registering under each enum name is what lets getCallees(event.name) in dispatchEvent
        // find the listener for either event.
        for (event in ShutdownEvents.values()) {
            super.register(event.name, listener)
        }
    }

    fun unregisterListener(listener: EventListener) {
        for (event in ShutdownEvents.values()) {
            super.unregister(event.name, listener)
        }
    }

}
