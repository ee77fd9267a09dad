/*
 * Adds a `getOrPut` to ConcurrentHashMap. When two threads race, `create` may run in both, but
 * both get back the value that `putIfAbsent` stored first.
 */
package util

import java.util.concurrent.ConcurrentHashMap

fun <K, V> ConcurrentHashMap<K, V>.getOrPut(k: K, create: () -> V): V {
    var value = get(k)

    if (value == null) {
        value = create()
        val retValue = putIfAbsent(k, value)
        return retValue ?: value
    }
    return (value)
}
