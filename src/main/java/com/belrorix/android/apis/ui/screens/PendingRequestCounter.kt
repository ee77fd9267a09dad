package com.belrorix.android.apis.ui.screens

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Tracks pending requests and notifies the activity when it becomes busy or idle.
 */
internal class PendingRequestCounter(activity: LoginActivity) {
    private var busyCount: Int by BusyStateObserver(0, activity)

    var pendingRequests: Int by CounterSyncObserver(0, this)

    class BusyStateObserver(
        initialValue: Int,
        private val activity: LoginActivity
    ) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // Fires only when the count crosses zero. Moves between positive values, such as 2 to
            // 3, notify nothing.
            if (oldValue == 0 && newValue > 0) {
                activity.onBusyStarted()
            } else if (oldValue > 0 && newValue == 0) {
                activity.onBusyEnded()
            }
        }
    }

    class CounterSyncObserver(
        initialValue: Int,
        private val counter: PendingRequestCounter
    ) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // Both the direction and the size count. Going from 0 to 3 raises busyCount by three,
            // and going from 3 to 0 lowers it by three.
            if (newValue < oldValue) {
                counter.busyCount = counter.busyCount - (oldValue - newValue)
            } else if (newValue > oldValue) {
                counter.busyCount = counter.busyCount + (newValue - oldValue)
            }
        }
    }
}
