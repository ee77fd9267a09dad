package timeutils

import android.content.Context
import android.text.format.DateUtils
import com.google.gson.JsonElement
import java.text.DateFormat
import java.util.Date

/**
 * Times and spans of time as the message screens and chat time slots show them.
 */
object TimeFormatter {

    /** H:MM:SS left, or [expiredText] once nothing is left. */
    fun formatRemaining(context: Context, seconds: Long, expiredText: CharSequence): CharSequence =
        if (seconds <= 0L) expiredText else DateUtils.formatElapsedTime(seconds)

    fun formatDuration(context: Context, seconds: Long, expiredText: CharSequence): CharSequence =
        formatRemaining(context, seconds, expiredText)

    /** Date and time; "---" for an unknown (zero or negative) time. */
    fun formatTimestamp(context: Context, timeMillis: Long): String =
        if (timeMillis <= 0L) "---"
        else DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)

    /** The time for today, the date for an earlier day. */
    fun formatTime(context: Context, timeMillis: Long): CharSequence =
        DateUtils.formatSameDayTime(timeMillis, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)

    /** A time slot: a number is a time in milliseconds, shown as the time of day; text is shown as it is. */
    @JvmStatic
    fun format(time: JsonElement?): String {
        if (time == null || time.isJsonNull) return ""
        val primitive = if (time.isJsonPrimitive) time.asJsonPrimitive else return time.toString()
        return if (primitive.isNumber) DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(primitive.asLong))
        else primitive.asString
    }
}
