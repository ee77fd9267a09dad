/*
 * Formats a double to fixed decimals with the English locale's dot separator.
 */
package app.math

import java.util.Locale

fun formatDecimal(number: Double, decimalPlaces: Int): String {
    return String.format(Locale.ENGLISH, "%.0${decimalPlaces}f", number)
}
