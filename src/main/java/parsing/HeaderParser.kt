package parsing

object HeaderParser {
    /**
     * A header value that is not a whole number gives defaultValue.
     */
    fun parseInt(value: String?, defaultValue: Int): Int = value?.trim()?.toIntOrNull() ?: defaultValue
}
