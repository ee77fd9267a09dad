/*
 * Formats epoch millis as UTC timestamps and parses timestamp strings by trying four patterns in
 * turn. Formatting always uses the first pattern, so output carries milliseconds and a literal
 * trailing Z. parseIsoDate returns null for null, empty or unmatched input, and parseIsoMillis
 * turns any of those, or a blank string, into -1.
 */
package app.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object IsoDateUtils {
    /**
     * Order matters because SimpleDateFormat.parse accepts a matching prefix and ignores the rest.
     * If the seconds-only pattern came first, a string with ".SSS" would match it, and the
     * milliseconds would be dropped.
     */
    private val PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss"
    )

    private val UTC = TimeZone.getTimeZone("UTC")

    @JvmStatic
    fun formatIsoUtc(millis: Long): String = formatIsoDate(Date(millis))

    private fun formatIsoDate(date: Date): String {
        // A new formatter is made on each call instead of sharing one SimpleDateFormat, which is
        // not thread-safe.
        val formatter = SimpleDateFormat(PATTERNS[0], Locale.US)
        formatter.timeZone = UTC
        return formatter.format(date)
    }

    @JvmStatic
    fun parseIsoMillis(date: String?): Long {
        return if (date.isNullOrBlank()) {
            -1L
        } else {
            parseIsoDate(date)?.time ?: -1L
        }
    }

    @JvmStatic
    fun parseIsoDate(value: String?): Date? {
        if (value.isNullOrEmpty()) return null
        var result: Date? = null

        PATTERNS.forEach {
            // Once a pattern succeeds, the remaining patterns are skipped. A ParseException is
            // swallowed and the next pattern is tried.
            if (result == null) {
                try {
                    val formatter = SimpleDateFormat(it, Locale.getDefault())
                    // 'Z' is matched as a literal, so the zone always comes from this UTC setting.
                    // Strings without Z are read as UTC too.
                    formatter.timeZone = UTC
                    result = formatter.parse(value)
                } catch (_: Exception) {
                }
            }
        }
        return result
    }
}
