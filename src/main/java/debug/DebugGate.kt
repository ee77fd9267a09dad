package debug

/**
 * Lets a debug setting through only when it changes: check(value) is true the first time and
 * whenever the value differs from the last one checked.
 */
class DebugGate {
    private var last: Boolean? = null

    @Synchronized
    fun check(value: Boolean): Boolean {
        val changed = last != value
        last = value
        return changed
    }
}
