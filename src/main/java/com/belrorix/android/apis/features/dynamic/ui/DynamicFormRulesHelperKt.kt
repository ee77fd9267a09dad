/*
 * Parses a string as a Double, returning null instead of throwing when it is not a number.
 */
@file:JvmName("DynamicFormRulesHelperKt")

package com.belrorix.android.apis.features.dynamic.ui

internal fun String.asNumber(): Double? {
    return try {
        this.toDouble()
    } catch (ex: NumberFormatException) {
        null
    }
}
