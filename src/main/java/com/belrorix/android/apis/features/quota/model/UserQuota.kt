/*
 * Holds the parsed quota items and finds one by type.
 */
package com.belrorix.android.apis.features.quota.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.quota.repo.QuotaRepo

data class UserQuota(
    @SerializedName("Items") val items: List<QuotaItem>) {

    fun getQuotaItem(quotaType: QuotaRepo.QuotaType): QuotaItem? {
        // Null when nothing matches; with duplicate types, the first in the list wins.
        return items.firstOrNull { it.quotaType == quotaType }
    }
}
