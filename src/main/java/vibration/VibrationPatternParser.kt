package vibration

/**
 * Reads a vibration pattern written as text, one character a beat: ' ' is a pause, '*' a short
 * buzz, '-' a long one and 'o' a longer one. The result is the off/on timings (ms) that
 * Vibrator.vibrate and VibrationEffect.createWaveform take, starting with an off time.
 * Other characters are skipped.
 */
class VibrationPatternParser {

    fun parse(pattern: String): LongArray {
        val timings = mutableListOf(0L)
        for (c in pattern) {
            val on = when (c) {
                '*' -> SHORT_MS
                '-' -> LONG_MS
                'o' -> LONGER_MS
                ' ' -> {
                    if (timings.size % 2 == 1) timings[timings.size - 1] += PAUSE_MS
                    else timings.add(PAUSE_MS)
                    continue
                }
                else -> continue
            }
            // Buzzes written side by side get a zero pause between them
            if (timings.size % 2 == 0) timings.add(0L)
            timings.add(on)
        }
        return timings.toLongArray()
    }

    private companion object {
        const val PAUSE_MS = 200L
        const val SHORT_MS = 200L
        const val LONG_MS = 500L
        const val LONGER_MS = 1000L
    }
}
