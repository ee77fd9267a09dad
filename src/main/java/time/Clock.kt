package time

import java.util.concurrent.atomic.AtomicLong

/**
 * Wall-clock time in milliseconds since the epoch, and the spans measured against it. A time
 * of zero or less stands for "not set".
 */
object Clock {

    private val lastId = AtomicLong()

    @JvmStatic
    fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = now()

    fun nowMillis(): Long = now()

    fun currentMillis(): Long = now()

    fun monotonic(): Long = now()

    fun timestamp(): Long = now()

    fun tick(): Long = now()

    /**
     * A fresh positive id, greater than any given before: the current time, or one more than the
     * last id when two are asked for in the same millisecond.
     */
    fun nextId(): Long = lastId.updateAndGet { maxOf(it + 1, now()) }

    /** Milliseconds from [time] to now; negative for a time ahead. */
    @JvmStatic
    fun elapsedSince(time: Long): Long = now() - time

    fun millisSince(time: Long): Long = elapsedSince(time)

    fun ageMillis(time: Long): Long = elapsedSince(time)

    fun elapsed(time: Long): Double = elapsedSince(time).toDouble()

    /** Whole seconds from [time] to now. */
    fun secondsSince(time: Long): Long = elapsedSince(time) / 1000L

    fun ageOf(time: Long): Long = secondsSince(time)

    fun ageInSeconds(time: Long): Long = secondsSince(time)

    fun toSeconds(time: Long): Long = secondsSince(time)

    /** Milliseconds from now to [time]; negative once it has passed. */
    fun millisUntil(time: Long): Long = time - now()

    fun remaining(time: Long): Long = millisUntil(time)

    fun remainingMillis(time: Long): Long = millisUntil(time)

    /** The delay until [time], never below zero. */
    fun clamp(time: Long): Long = millisUntil(time).coerceAtLeast(0L)

    /** Whole seconds from now to [time]. */
    fun secondsUntil(time: Long): Long = millisUntil(time) / 1000L

    fun remainingSeconds(time: Long): Long = secondsUntil(time)

    fun toRemainingSec(time: Long): Long = secondsUntil(time)

    /** The time [seconds] from now. */
    fun afterSeconds(seconds: Long): Long = now() + seconds * 1000L

    fun hasPassed(time: Long): Boolean = time <= now()

    fun isPast(time: Long): Boolean = hasPassed(time)

    fun isInFuture(time: Long): Boolean = time > now()

    fun isSet(time: Long): Boolean = time > 0L

    fun isValid(time: Long): Boolean = isSet(time)

    fun isUnset(time: Long): Boolean = !isSet(time)

    fun isInvalid(time: Long): Boolean = !isSet(time)

    /** The times from [minutes].first to [minutes].last minutes around now. */
    fun window(minutes: IntRange): LongRange =
        (now() + minutes.first * 60_000L)..(now() + minutes.last * 60_000L)
}
