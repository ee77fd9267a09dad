package util

object MapStringUtils {
    /**
     * Entries as key=value, in the map's order, joined by separator.
     */
    fun join(map: Map<String, String?>, separator: String): String =
        map.entries.joinToString(separator) { "${it.key}=${it.value}" }
}
