package app.listeners

/**
 * Receives each value a source reports.
 */
fun interface Listener<T> {
    fun accept(value: T)
}
