/*
 * Converts a hex color string into a packed Android ARGB int, or null when the cleaned text is not
 * 3, 4, 6 or 8 characters long or fails to parse.
 */
package app.color

import android.graphics.Color
import java.util.Locale

fun String.parseColor(): Int? {
    return try {
        // Lowercases, then drops every character except digits, a to f, commas and spaces, so
        // "#FF8800" becomes "ff8800".
        val raw = lowercase(Locale.ENGLISH).replace("[^0-9, a-f]+".toRegex(), "")

        when (raw.length) {
            8 -> {
                // With eight digits the first pair is alpha: "80ff0000" gives argb(128, 255, 0,
                // 0).
                val argb = raw.chunked(2) { it.toString().toInt(16) }
                Color.argb(
                        argb[0],
                        argb[1],
                        argb[2],
                        argb[3]
                )
            }
            6 -> {
                val argb = raw.chunked(2) { it.toString().toInt(16) }
                Color.argb(
                        255,
                        argb[0],
                        argb[1],
                        argb[2]
                )
            }
            // Shorthand forms: each hex digit is expanded to a full byte (f -> ff)
            4 -> {
                // Multiplying by 17 repeats the digit, so 8 gives 136 and f gives 255.
                val argb = raw.chunked(1) { it.toString().toInt(16) * 17 }
                Color.argb(
                        argb[0],
                        argb[1],
                        argb[2],
                        argb[3]
                )
            }
            3 -> {
                val argb = raw.chunked(1) { it.toString().toInt(16) * 17 }
                Color.argb(
                        255,
                        argb[0],
                        argb[1],
                        argb[2]
                )
            }
            else -> null
        }
    } catch (ex: Exception) {
        null
    }
}
