package clock

/**
 * A duration in milliseconds as whole hours, minutes and seconds.
 */
class TimeParts(durationMs: Long) {
    val hours = durationMs / 3_600_000
    val minutes = durationMs / 60_000 % 60
    val seconds = durationMs / 1000 % 60
}
