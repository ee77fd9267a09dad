package app.location3

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

class ContextualFlag(val context: Context) {

    /**
     * AtomicBoolean makes a write from one thread visible to reads on any other.
     */
    private val enabledFlag = AtomicBoolean(false)

    var enabled: Boolean
        get() = enabledFlag.get()
        set(value) {
            enabledFlag.set(value)
        }

}
