package com.belrorix.android.apis.features.quota.model

import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.quota.repo.QuotaRepo

data class QuotaItem(
    @SerializedName("UserId") val userId: Int,

    /** Should not use this directly, use [quotaType] instead */
    @SerializedName("QuotaType") val quotaTypeValue: Int,

    @SerializedName("Total") val total: Int,
    @SerializedName("Used") var used: Int,
    @SerializedName("OrganizationId") val organizationId: Int,
    @SerializedName("UsageRatio") val usageRatio: Int,
    @SerializedName("ProfileId") val profileId: Int,

    /**
     * It is nullable because when this model is mapped from json the value can be null.
     * When it is null, a total of 9999 means unlimited.
     */
    @SerializedName("IsUnlimited") var isUnlimited: Boolean?,

    @SerializedName("LicenseTypes") val licenseTypes: List<Int>) {
    val quotaType get() = QuotaRepo.QuotaType.valueOf(quotaTypeValue)

    fun hasQuota(): Boolean {
        // Elvis binds tighter than ||. True when IsUnlimited is true, or when it is null and total
        // is 9999; otherwise true only if total - used > 0 (total 10, used 10 gives false).
        return isUnlimited ?: (total == LEGACY_UNLIMITED) || isUnlimited ?: false || total - used > 0
    }

    /**
     * Whether the used part of the current "total" has reached [threshold] percent.
     */
    fun hasAllowance(threshold: Int = THRESHOLD_90): Boolean {
        // hasQuotaLimit is false when IsUnlimited is true, or when it is null and total is 9999 or
        // not positive. Dividing as doubles avoids truncation: used 9 of total 10 gives 90, which
        // is true at the default threshold.
        return hasQuotaLimit() && ((used.toDouble() / total.toDouble()) * 100) >= threshold
    }

    /**
     * Quota is bounded/limited
     */
    fun hasQuotaLimit(): Boolean {
        // No server value, so we default to unlimited for backwards compatibility
        return (isUnlimited != null || total != LEGACY_UNLIMITED)
        // Server value is set
        && isUnlimited?.not() ?: (total != LEGACY_UNLIMITED && total > 0)
    }

    companion object {
        private const val THRESHOLD_90 = 90
        /** Special case for old quota where 9999 means unlimited **/
        private const val LEGACY_UNLIMITED = 9999
    }
}
