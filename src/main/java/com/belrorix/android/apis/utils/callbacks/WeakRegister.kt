package com.belrorix.android.apis.utils.callbacks

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Store Any number of objects of a specific type against a String. These
 * callback targets will be returned via getCallees(String) calls by the same string
 * token they were stored against.
 *
 * Store objects can be looked up with weak references (thus preventing leaks),
 * the lookup is via a synchronized method (which guarantees only one writer).
 * However the return type is a concrete collection and is thus safe for the
 * caller to enumerate as a convenience to them.
 *
 * If oneEntryForOneClass is set to true, then duplicate entries with the same
 * class name as bound under the same key will be treated as identical and
 * overwritten with the lastest registration.
 * NOTE: If multiple different objects are registered under the same key, and
 * these objects have the same class name, then only one of these objects will
 * be registered (the last one added).
 *
 * @param <T> the specific type of object that will be stored by the class.
 */
abstract class WeakRegister<T> @JvmOverloads constructor(
    /**
     * Mark the instance as unique by class (discarding any duplicates already stored when register is called).
     */
    private val oneEntryForOneClass: Boolean = false,
) {
    companion object {
        private const val LOG_TAG = "WeakRegister"
        @JvmStatic
        fun clear(weakRegister: WeakRegister<*>?) {
            // A null register is ignored.
            weakRegister?.clear()
        }
    }

    /**
     * Holds callback targets with weak references for each registered topic.
     */
    private val store = ConcurrentHashMap<String, ArrayList<WeakEntry<T>>>()

    /**
     * Clear any entries in the store associated with a given eventName whose weak reference has expired.
     */
    @Synchronized
    private fun sanitise(eventName: String) {
        // Prunes only this event's list. Other events keep collected entries until they are
        // registered again.
        val values = this.store[eventName]
        values?.removeAll { entry -> entry.get() == null }
    }

    /**
     * Get the still referenced callbacks associated with an event.
     */
    @Synchronized
    protected fun getCallees(key: String): List<T> {
        val targets = arrayListOf<T>()
        // An unknown key gives an empty list.
        val values = this.store[key] ?: return targets

        // Returns a new list, so callers may register or unregister while iterating. Collected
        // entries are skipped but not removed.
        return values
            .mapNotNull { it.get() }
    }

    @Synchronized
    fun register(
        eventName: String,
        callbackObject: T,
    ) {
        sanitise(eventName)
        // Don't overwrite existing entry lists if they exist for the topic eventName
        val entries = store.putIfAbsent(eventName, arrayListOf()) ?: store[eventName] ?: arrayListOf()
        val newEntry = WeakEntry(callbackObject, oneEntryForOneClass)
        // Removes the same instance, or with oneEntryForOneClass any entry of the same class name.
        // Re-registering therefore keeps a single entry and moves it to the end.
        entries.removeAll { it == newEntry }
        entries.add(newEntry)
    }

    @Synchronized
    fun unregister(
        eventName: String,
        callbackObject: T?,
    ) {
        if (callbackObject == null) {
            return
        }

        val entries = this.store[eventName]
        // Matches by identity. Entries whose referent was collected are left in place.
        entries?.removeAll { it.get() === callbackObject }
    }

    /**
     * Clear down the store for instance re-use.
     */
    fun clear() {
        this.store.clear()
    }

    /**
     * A weak reference to an instance of type <DT> which can be compared for equality.
     * Entries are equal when they hold the same instance, or, with the oneEntryPerClass flag,
     * when their instances share a class name.
     */
    private class WeakEntry<DT> constructor(
        /**
         * Create a weak reference for the item given. If the oneEntryPerClass flag is specified, then
         * items of the same class name also count as equal.
         */
        item: DT,
        private val oneEntryPerClass: Boolean,
    ) {
        private val ref = WeakReference(item)

        fun get(): DT? {
            return ref.get()
        }

        /**
         * Two entries whose referents have both been collected compare equal, since both get()
         * calls return null.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is WeakEntry<*>) {
                return false
            }
            val item: DT? = this.get()
            val otherItem = other.get()
            return this === other || item === otherItem ||
                this.oneEntryPerClass && otherItem?.javaClass?.name == item?.javaClass?.name
        }

        override fun hashCode(): Int {
            val base = this.get()
            return base?.hashCode() ?: 0
        }
    }
}
