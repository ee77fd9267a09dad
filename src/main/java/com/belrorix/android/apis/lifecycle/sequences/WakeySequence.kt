package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context
import android.os.Bundle
import com.belrorix.android.apis.lifecycle.ShellService

// Instantiates the listener class named in the extras and hands it the extras.
class WakeySequence(context: Context,
                    type: SequenceType) : Sequence(context, type) {
    /**
     * Any failure while loading or creating the listener is caught and ignored, so a bad class
     * name never escapes this sequence.
     */
    private fun launchWakey(extras: Bundle?) {
        try {
            val fqn = extras?.getString("WakeyClassExtra", "")
            if (fqn.isNullOrBlank()) return//No listener class name given, nothing to wake.

            val listenerType = ShellService.WakeyWakeyListener::class.java
            // Passing false defers class initialisation until newInstance runs.
            val cls = Class.forName(fqn, false, WakeySequence::class.java.classLoader)
            if (!listenerType.isAssignableFrom(cls)) return

            // Needs a no-argument constructor.
            cls.asSubclass(listenerType).newInstance()?.wakeyWakey(context, extras)

        } catch (t: Throwable) {
        }
    }

    override suspend fun executeInternal() {
        launchWakey(extras)
    }

    companion object {

    }
}
