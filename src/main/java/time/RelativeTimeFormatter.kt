package time

import android.content.Context
import android.text.format.DateUtils

object RelativeTimeFormatter {
    /** How long ago (or how soon) [timeMillis] is, in words, e.g. "5 minutes ago". */
    fun format(context: Context, timeMillis: Long): String =
        DateUtils.getRelativeTimeSpanString(timeMillis, Clock.nowMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
