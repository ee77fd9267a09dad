package util

/**
 * Name and value pairs, as the JSON builders take them.
 */
object PairFactory {

    fun <V> create(name: String, value: V): Pair<String, V> = name to value

    fun <V> of(name: String, value: V): Pair<String, V> = create(name, value)
}
