/*
 * Small String helpers for default-locale lowercasing and for null-or-empty checks and fallbacks.
 */
package app.http.headers

import java.util.Locale

fun String.lowercase(): String = lowercase(Locale.getDefault())

fun String?.isNotNullOrEmpty(): Boolean = this.isNullOrEmpty().not()

fun String.ifEmpty(defaultValue: String): String = if (this.isEmpty()) defaultValue else this

/**
 * An empty string falls back too, so "" ifNull "x" gives "x".
 */
infix fun String?.ifNull(defaultValue: String): String =
    if (this == null) defaultValue else this.ifEmpty(defaultValue)
