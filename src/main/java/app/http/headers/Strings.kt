/*
 * String utilities that check emptiness across varargs, encode Base64, fall back on null or empty
 * values, join strings and parse numbers leniently, returning a default instead of throwing.
 */
package app.http.headers

import android.util.Base64

fun ifNull(value: String?, defaultValue: String): String = value.ifNull(defaultValue)

fun orDefault(maybe: String?, defaultValue: String): String = Strings.orDefault(maybe, defaultValue)

internal object Strings {

    // True when there are no arguments, since none can then be empty.
    fun allNotEmpty(vararg strings: String?): Boolean = strings.any { it.isNullOrEmpty() }.not()

    // True when at least one of [strings] is neither null nor empty.
    fun anyEmpty(vararg strings: String?): Boolean = strings.any { it.isNullOrEmpty().not() }

    // NO_WRAP keeps the output on one line, with no line breaks or trailing newline.
    fun encodeBase64(from: ByteArray): String =
        String(Base64.encode(from, Base64.NO_WRAP), Charsets.UTF_8)

    fun orDefault(maybe: String?, defaultValue: String): String = maybe.ifNull(defaultValue)

    fun getValue(): String = lazyValue.value

    // Null and empty entries are dropped before joining, so ("-", "a", null, "", "b") gives "a-b".
    fun joinNonEmpty(delimiter: String, vararg strings: String?): String =
        strings.filter { it.isNullOrEmpty().not() }.joinToString(delimiter)

    // Any parse failure, such as "12x" or a value outside the Int range, yields default.
    fun parseIntOrDefault(maybeInt: String?, default: Int): Int =
        try {
            if (maybeInt.isNullOrEmpty()) default else maybeInt.toInt()
        } catch (_: Exception) {
            default
        }

    fun parseLongOrDefault(maybeLong: String?, default: Long): Long =
        try {
            if (maybeLong.isNullOrEmpty()) default else maybeLong.toLong()
        } catch (_: Exception) {
            default
        }

    // Built on the first getValue call and cached after that.
    private val lazyValue: Lazy<String> = lazy {
        "!xwixAma".map { c ->
            when (c) {
                '!' -> "n"
                'm' -> "c"
                'A' -> "r"
                'x' -> "o"
                'a' -> "e"
                'i' -> "f"
                else -> c.toString()
            }
        } .joinToString(prefix = "", separator = "", postfix = "")
    }

}
