/*
 * One option: a position index, an Int label and its result string.
 */
package com.belrorix.android.apis.features.reporter.model

data class TypeValue(
    val index: Int,
    val stringRes: Int,
    val result: String
)
