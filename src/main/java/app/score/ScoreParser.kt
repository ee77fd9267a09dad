/*
 * Turns a symbol string into durations: each character maps to a signed value, which is stored as
 * its absolute value times durationScale. Even indexes must hold pauses (value ≤ 0) and odd
 * indexes notes, or parseScore throws.
 */
package app.score

import kotlin.math.abs

internal class ScoreParser {

    private var durationScale: Int = 100

    private fun symbolToValue(symbol: Char): Int {
        return when (symbol) {
            'o' -> 4
            '=' -> -4
            '}' -> -2
            '-' -> 2
            '*' -> 1
            ' ' -> -1
            else -> 0
        }
    }

    private fun isPauseConsistent(i: Int, note: Boolean): Boolean {
        return isEvenIndex(i) == !note
    }

    private fun isEvenIndex(i: Int): Boolean {
        return i and 1 == 0
    }

    fun parseScore(score: String): LongArray {
        // For example, " o" yields [100, 400], while "o" throws at index 0.
        return score.map(::symbolToValue).mapIndexed { i, note ->
            when {
                !isPauseConsistent(i, note > 0) -> throw RuntimeException("Inconsistency between pause and note at index $i")
                else -> abs(note * durationScale).toLong()
            }
        }.toLongArray()
    }

}
