/*
 * Pairs an Int label with its TypeValue options, empty unless given.
 */
package com.belrorix.android.apis.features.reporter.model

data class TypeData(
    val stringRes: Int,
    val values: List<TypeValue> = emptyList()
)
