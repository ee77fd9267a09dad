/*
 * Numeric source codes that tag where a lookup asset came from.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

enum class AssetSource constructor(val code: Int) {

    Raw(-1),

    Item(0),

    User(1),

    NearBy(2),

    Policy(3),

    Details(4);

    companion object {

        /**
         * Scans values for a matching code; an unmatched code such as 9 throws
         * NoSuchElementException.
         */
        fun getAssetSource(code: Int): AssetSource = values().first { it.code == code }
    }
}
