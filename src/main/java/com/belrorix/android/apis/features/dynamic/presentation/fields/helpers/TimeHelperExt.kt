/*
 * Formats epoch milliseconds as text in three fixed patterns and parses one long form back into
 * milliseconds. A null argument means Clock's current time. Each pattern has one shared
 * SimpleDateFormat, built with the default locale and time zone.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import time.Clock
import java.text.SimpleDateFormat
import java.util.Date

const val timestampPattern = "yyyy/MM/dd HH:mm:ss"
val timestampFormatter = SimpleDateFormat(timestampPattern)
fun formatTimestamp(timeInMillis: Long? = null): String =
    timestampFormatter.format(Date(timeInMillis ?: Clock.currentTimeMillis()))

const val datetimeShortPattern = "dd/MM/yyyy',' hh:mm aa"
val datetimeShortFormatter = SimpleDateFormat(datetimeShortPattern)
fun formatDatetimeShort(timeInMillis: Long? = null): String =
    datetimeShortFormatter.format(Date(timeInMillis ?: Clock.currentTimeMillis()))

const val datetimeLongPattern = "EEE MMM d yyyy HH:mm:ss'\n('zzzz')'"
val datetimeLongFormatter = SimpleDateFormat(datetimeLongPattern)
/**
 * Differs from datetimeLongPattern: after the seconds it expects a numeric offset such as +0100,
 * not a newline and a zone name in parentheses.
 */
const val datetimeLongParsePattern = "EEE MMM d yyyy HH:mm:ss Z"
val datetimeLongParseFormatter = SimpleDateFormat(datetimeLongParsePattern)
fun formatDatetimeLong(timeInMillis: Long? = null): String =
    datetimeLongFormatter.format(Date(timeInMillis ?: Clock.currentTimeMillis()))

/**
 * Throws ParseException when the text does not match the parse pattern.
 */
fun parseLongDatetime(datatime: String): Long = datetimeLongParseFormatter.parse(datatime).time
