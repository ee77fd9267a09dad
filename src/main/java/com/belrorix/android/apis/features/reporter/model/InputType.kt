/*
 * Entry kinds for input, each with a numeric code; NONE is 0.
 */
package com.belrorix.android.apis.features.reporter.model

enum class InputType(val value: Int) {
    TEXT(1), NUMBER(2), NONE(0)
}
