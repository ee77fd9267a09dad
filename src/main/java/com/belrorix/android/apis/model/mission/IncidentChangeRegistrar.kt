/*
 * Fans incident events out to listeners. register files a listener under the name of every Event,
 * and call invokes each listener filed under the given event's name, swallowing any Throwable so
 * one failure does not stop the rest. All entry points share one registrar instance obtained from
 * CallbackRegistry.
 */
package com.belrorix.android.apis.model.mission

import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.WeakRegister

// IncidentChangeRegistrar allows registering a callback to be called when the status
// of a known incident changes. Listeners are registered for every Event type.

class IncidentChangeRegistrar : WeakRegister<IncidentChangeRegistrar.OnIncidentChangeListener>(false) {

    enum class Event {
        NATIVE_INCIDENT_CHANGE,    // status change
        NATIVE_INCIDENT_CLOSE
    }

    interface OnIncidentChangeListener {
        fun onIncidentChange(eventType: Event, incidentId: Long, statusId: Int)
    }

    companion object {
        private const val LOG_TAG = "IncidentChangeRegistrar"

        /**
         * Looks up the shared registrar by a fixed key in CallbackRegistry; the companion's lock
         * serializes these lookups across register, remove and call.
         */
        @Synchronized
        private fun getRegistrar() : IncidentChangeRegistrar {
            return CallbackRegistry.instance
                .register("IncidentChangedRegistrar",IncidentChangeRegistrar::class.java)
                as IncidentChangeRegistrar
        }

        @JvmStatic
        fun call(eventType: Event, incidentId: Long, statusId: Int) {
            getRegistrar().getCallees(eventType.name).forEach {
                try {
                    it.onIncidentChange(eventType, incidentId, statusId)
                } catch (e: Throwable) {
                    // a failing listener must not stop the others
                }
            }
        }

        @JvmStatic
        fun register(onIncidentChangeListener: OnIncidentChangeListener) {
            // Because the listener is filed under every Event name, call reaches it for both
            // events, and remove must likewise walk every name.
            for (event in Event.values()) {
                getRegistrar().register(event.name, onIncidentChangeListener)
            }
        }

        @JvmStatic
        fun remove(onIncidentChangedListener: OnIncidentChangeListener) {
            for (event in Event.values()) {
                getRegistrar().unregister(event.name, onIncidentChangedListener)
            }
        }
    }

}
