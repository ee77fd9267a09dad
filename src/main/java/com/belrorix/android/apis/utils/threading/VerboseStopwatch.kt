package com.belrorix.android.apis.utils.threading

import com.belrorix.android.apis.utils.logcat.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * A stopwatch that logs each event with the time since it started and since the last event.
 */
class VerboseStopwatch(private val logTag: String, private val name: String) : Stopwatch() {

    fun log(event: String) {
        Log.logDebug(logTag, "[$name] $event (${elapsed()} ms, +${lap()} ms)")
    }

    companion object {
        private val collectives = ConcurrentHashMap<String, VerboseStopwatch>()

        /**
         * One stopwatch per name, shared by every caller, so several screens time one boot.
         */
        fun collective(logTag: String, name: String): VerboseStopwatch =
            collectives.getOrPut(name) { VerboseStopwatch(logTag, name) }
    }
}
