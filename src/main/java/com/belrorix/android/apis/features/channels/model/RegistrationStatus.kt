/*
 * Registration states, each pairing an index with a string resource id; Unauthorized and Unknown
 * share one message.
 */
package com.belrorix.android.apis.features.channels.model

import com.belrorix.android.apis.R

enum class RegistrationStatus(val index: Int, val message: Int) {
    Unregistered(0, R.string.error),
    Registered(1, R.string.ok),
    Unauthorized(2, R.string.offlineSuccessBody),
    Unknown(3, R.string.offlineSuccessBody)
}
