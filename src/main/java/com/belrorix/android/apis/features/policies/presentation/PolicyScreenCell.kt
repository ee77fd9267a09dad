/*
 * Models the cards of a policy screen as a sealed family of cells, each naming the layout it
 * inflates. The companion's build turns one PolicyDetails into a fixed list of three cells in this
 * order: QR and access control, policy details, then user updates. The QR payload is encoded again
 * on every build from the stored organisation and user ids, the current policy id and the clock's
 * time. Each cell carries mutable expansion state, and only the QR cell asks to start expanded.
 */
package com.belrorix.android.apis.features.policies.presentation

import android.content.Context
import app.color.parseColor
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.model.PolicyDetails
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.qr.QrCodeFormat
import time.Clock
import strings.ResourceStrings

sealed class PolicyScreenCell(val title: String, initialExpended: Boolean = false) {

    /**
     * Passes true as initialExpended, so this is the one cell whose isInitialExpended starts true.
     */
    class QrAndAccessControlCell(title: String, val uri: String, val accessControls: List<String>? = null) : PolicyScreenCell(title, true) {
        override fun getLayoutResource(): Int = R.layout.policy_card_qr_and_access_control_layout
    }

    class UserStatusCell(title: String, val source: List<UserUpdates.UserUpdate>) : PolicyScreenCell(title, false) {
        override fun getLayoutResource(): Int = R.layout.policy_card_user_status_layout
    }

    class PolicyDetailsCell(title: String,
                            val colorCode: Int,
                            val colorName: String?,
                            val restrictions: String?,
                            val privileges: String?,
    ) : PolicyScreenCell(title, false) {
        override fun getLayoutResource(): Int = R.layout.policy_card_policy_details_layout
    }

    /**
     * Starts false for every cell whatever the constructor got; the constructor value is kept
     * apart in isInitialExpended.
     */
    internal var isExpended    = false
    internal var isInitialExpended = initialExpended

    abstract fun getLayoutResource() : Int

    companion object {
        /**
         * Read each time a QR code is built, so every QR code carries the current
         * time stamp.
         */
        private val timeStamp get() = Clock.now()

        /**
         * Returns a new list on each call, so callers may change it without touching other builds.
         */
        fun build(context: Context, policyDetails: PolicyDetails) : ArrayList<PolicyScreenCell> {
            // A missing description, details or colour falls back to "#ffcfcf", and if parseColor
            // yields null the code becomes 0.
            val colorCode = (policyDetails.policyDesc?.policyDetails?.colorCode ?: "#ffcfcf").parseColor() ?: 0
            val colorName = policyDetails.policyDesc?.policyDetails?.colorName
            return arrayListOf(
                QrAndAccessControlCell(
                    ResourceStrings.get(context, R.string.accessControlAndqrCode),
                    uri = qrData(policyDetails.fullPolicy.getAsNullOrPolicy()), policyDetails.getAccessControls()),
                PolicyDetailsCell(
                    ResourceStrings.get(context, R.string.policyDetails), colorCode, colorName, policyDetails.getRestrictions(), privileges = policyDetails.getPrivileges()),
                UserStatusCell(ResourceStrings.get(context, R.string.userUpdates), policyDetails.userUpdatesTypesToReport)
            )
        }

        /**
         * The policy id is null when getAsNullOrPolicy gives no item, and the QR is still encoded
         * with the org and user ids.
         */
        private fun qrData(policyFullItem: PolicyFullItem?): String {
            val consts = ConfigurationStore.getInstance()
            return QrCodeFormat.PolicyQr(orgId = consts.orgId, userId = consts.userId, currentPolicyId = policyFullItem?.id, timeStamp = timeStamp).encode()
        }
    }
}
