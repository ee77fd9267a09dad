/*
 * Base mutable set of map entries: addEntry forwards to the abstract insertEntry, and remove
 * forwards to removeEntry, which subclasses may override, while contains keeps the inherited
 * check.
 */
package app.mapentry

abstract class MapEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    abstract fun insertEntry(element: Map.Entry<K, V>): Boolean

    fun addEntry(element: E) = insertEntry(element)

    final override fun contains(element: E) = super.contains(element)

    open fun removeEntry(entry: Map.Entry<*, *>): Boolean {
        @Suppress("UNCHECKED_CAST")
        return super.remove(entry as E)
    }

    final override fun remove(element: E) = removeEntry(element)
}
