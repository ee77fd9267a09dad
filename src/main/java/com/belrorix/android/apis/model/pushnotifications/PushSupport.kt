/*
 * Encodes which push format the client supports as an integer under the SupportPushVersion key,
 * written into a Bundle or as a string pair, and read back from a Bundle.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.os.Bundle

enum class PushSupport(val id: Int) {
    PUSH_LEGACY(1),
    PUSH_NEW(2),
    PUSH_UNDEFINED(-1);

    fun addBundle(bundle: Bundle) {
        bundle.putInt(SupportPushVersion, this.id)
    }

    val pair: Pair<String, String>
        get() = Pair(SupportPushVersion, this.id.toString())

    companion object {

        @Deprecated("")
        const val LEGACY_PAYLOAD_V1 = "payload_v1"

        const val SupportPushVersion = "SupportPushVersion"

        fun fromBundle(bundle: Bundle): PushSupport {
            // Bundle.getInt returns 0 for a missing key; 0 matches no id, so an absent value
            // yields PUSH_UNDEFINED, as does a stored -1.
            val supportPushVersionId = bundle.getInt(SupportPushVersion)

            return when (supportPushVersionId) {
                PUSH_LEGACY.id -> PUSH_LEGACY
                PUSH_NEW.id -> PUSH_NEW
                else -> PUSH_UNDEFINED
            }
        }
    }
}
