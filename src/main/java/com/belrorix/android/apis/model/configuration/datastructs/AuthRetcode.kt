/*
 * Maps numeric authentication result codes to named outcomes, and any number with no matching
 * entry falls back to UnknownReason.
 */
package com.belrorix.android.apis.model.configuration.datastructs

enum class AuthRetcode(val value: Int) {
    AllOk(0),
    InvalidUserNameOrPassword(1),
    UserAlreadyLogin(2),
    UserNotAuthorized(3),
    UserLockedOut(4),
    PasswordExpired(5),
    UserNotApproved(6),
    ResetKeyInvalid(7),
    ResetKeyExpired(8),
    TwoPhaseAuthRequired(9),
    TwoPhaseAuthRequiredButNotPossible(10),
    UnknownReason(100);

    companion object {
        /**
         * Searches the entries in order for a matching value. For example, 9 gives
         * TwoPhaseAuthRequired, while 11 or -1 gives UnknownReason.
         */
        fun valueOf(valueAsRetcode: Int): AuthRetcode {
            return values().firstOrNull{ it.value == valueAsRetcode } ?: UnknownReason
        }
    }
}
