/*
 * Formats timestamps as ISO-style local date-times through one lazily built SimpleDateFormat.
 */
package geo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility class to convert timestamps into ISO-compliant dates.
 */
object IsoDates {
    private val formatter by lazy { createFormatter() }

    /**
     * The pattern has no zone offset or milliseconds, so output uses the default time zone and
     * drops sub-second precision.
     */
    private fun createFormatter(): SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)

    fun formatMillis(millis: Long): String {
        return formatDate(Date(millis))
    }

    fun formatDate(ts: Date): String {
        return formatter.format(ts)
    }
}
