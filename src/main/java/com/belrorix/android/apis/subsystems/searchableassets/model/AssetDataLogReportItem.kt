/*
 * Holds a log report entry: optional address and time, required description.
 */
package com.belrorix.android.apis.subsystems.searchableassets.model

import android.location.Address

class AssetDataLogReportItem(
    val address: Address?,
    val time: Long?,
    val description: String
) {

}
