package com.belrorix.android.apis.model.authentication

/**
 * The result of a "Change password" request.
 *
 * @property result One of the response [Code]s.
 * @property serverMessage Server response
 */
class ChangePasswordResult(
    var result: Code,
    var serverMessage: String?
) {
    /**
     * The various codes we can get back (app or server side) as a response to a
     * change password request.
     *
     * @property enumeratedCode The numeric value of the code.
     */
    enum class Code
        /**
         * The codes are not contiguous: nothing uses 1, so fromCode(1) returns the default,
         * FAILED.
         */
        constructor(val enumeratedCode: Int) {

        SUCCESS(0),

        PASSWORD_TOO_SHORT(2),
        PASSWORDS_DONT_MATCH(3),
        PASSWORD_IN_USE(4),

        FAILED(100);

        companion object {
            // Returns the code matching enumeratedCode, or defaultCode if none does.
            fun fromCode(enumeratedCode: Int,
                         defaultCode: Code = FAILED) =
                entries.firstOrNull { it.enumeratedCode == enumeratedCode } ?: defaultCode
        }
    }
}
