/*
 * Converts lookup kinds to ordinal integers and back; null, zero or out-of-range values such as 5
 * decode to NONE.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

enum class AssetLookupKind {
    NONE,
    CONTACT,
    OBJECT;

    fun toInt(): Int = ordinal

    companion object {
        fun valueOf(intValue: Int?): AssetLookupKind =
                intValue?.takeIf { it in (1..(values().size -1)) }?.let {
                    values()[it]
                }
                ?: NONE
    }
}
