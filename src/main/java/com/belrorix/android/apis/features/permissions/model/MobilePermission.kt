/*
 * Maps integer permission codes to named states. Any unmatched code, for example 7, becomes
 * Unknown.
 */
package com.belrorix.android.apis.features.permissions.model

enum class MobilePermission(val value: Int) {

    Unknown(0),
    Off(1),
    Always(2),
    InUse(3);

    companion object {
        fun fromValue(value: Int) : MobilePermission {
            return values().find { it.value == value} ?: Unknown
        }
    }
}
