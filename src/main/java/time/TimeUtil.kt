package time

import com.belrorix.apis.intersections.common.Dt
import com.belrorix.apis.intersections.common.TimeUnit
import java.util.Calendar
import java.util.Date

/**
 * Current time, spans in minutes and days, and calendar days counted back from today.
 */
object TimeUtil {

    @JvmStatic
    fun getCurrentTime(): Long = Clock.now()

    @JvmStatic
    fun currentTime(): Long = Clock.now()

    @JvmStatic
    fun now(): Long = Clock.now()

    fun minutes(count: Number): Dt = Dt(count, TimeUnit.MIN)

    fun days(count: Number): Dt = Dt(count, TimeUnit.DAY)

    /**
     * True when [timestamp] lies more than [age] in the past, and for an unset (zero or
     * negative) timestamp.
     */
    fun isOlderThan(timestamp: Long, age: Dt): Boolean =
        !Clock.isSet(timestamp) || Clock.elapsedSince(timestamp) > age.inMilliseconds()

    /** The same time of day, [days] calendar days before now, in the device time zone. */
    fun daysAgo(days: Int): Day =
        Day(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days) })

    fun before(days: Int): Day = daysAgo(days)

    class Day(private val calendar: Calendar) {

        /** Midnight at the start of this day. */
        fun startOfDay(): Day = Day((calendar.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        })

        fun start(): Day = startOfDay()

        fun toMillis(): Long = calendar.timeInMillis

        fun toDate(): Date = calendar.time
    }
}
