package timer

import java.util.Timer

/**
 * A daemon [Timer] whose thread carries the given name.
 */
class NamedTimer(name: String) : Timer(name, true) {

    /**
     * Cancels the pending tasks and ends the timer's thread.
     */
    fun shutdown() {
        cancel()
    }
}
