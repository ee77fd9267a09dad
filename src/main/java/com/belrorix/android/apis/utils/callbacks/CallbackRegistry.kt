package com.belrorix.android.apis.utils.callbacks

import java.util.concurrent.ConcurrentHashMap

/**
 * Singleton registry of {@link WeakRegister}s. Single source of truth allows
 * access to any {@link WeakRegister} at any point in the app.
 */
class CallbackRegistry private constructor() {
    companion object {
        /**
         * lazy defaults to synchronized initialisation, so there is one instance per process.
         */
        private val lazyInstance: Lazy<CallbackRegistry> = lazy {
            createInstance()
        }

        private fun createInstance(): CallbackRegistry {
            return CallbackRegistry()
        }

        val instance: CallbackRegistry
            get() = lazyInstance.value

        /**
         * Drops every register. Holders of earlier registers keep using the old instances, which
         * are no longer reachable by name.
         */
        @Synchronized
        fun clearAll() {
            instance.registrations.clear()
        }
    }

    private val registrations = ConcurrentHashMap<String, WeakRegister<*>>()

    /**
     * Returns the register already stored under registerName if there is one. A new instance is
     * still built on every call.
     */
    fun <T> register(
        registerName: String,
        registerClass: Class<out WeakRegister<T>>
    ): WeakRegister<T> {
        try {
            registrations.putIfAbsent(registerName, registerClass.newInstance())
        } catch (ex: Exception) {
            // Instantiation failures are ignored
        }
        // Throws ClassCastException if the name holds a different class, and NullPointerException
        // if instantiation failed with nothing stored.
        return registerClass.cast(registrations[registerName])!!
    }
}
