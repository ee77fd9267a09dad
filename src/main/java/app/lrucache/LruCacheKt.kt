/*
 * Puts into an LruCache only when key and value are both non-null.
 */
package app.lrucache

import android.util.LruCache

fun <K : Any, V : Any> LruCache<K, V>.putIfNotNull(key: K?, value: V?) {
    if (key != null && value != null) put(key, value)
}
