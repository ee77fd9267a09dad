/*
 * Extension shortcuts to IsoDateUtils; a blank or unparseable string becomes -1.
 */
package app.date

fun String.toEpochMillis(): Long {
    return IsoDateUtils.parseIsoMillis(this)
}

fun Long.toIsoString(): String {
    return IsoDateUtils.formatIsoUtc(this)
}
