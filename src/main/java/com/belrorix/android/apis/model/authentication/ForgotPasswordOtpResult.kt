package com.belrorix.android.apis.model.authentication

import com.belrorix.android.apis.model.transport.HttpRetcode
import org.json.JSONObject

/**
 * The response (either success or error) to a request for a forgot password
 * OTP.
 */
class ForgotPasswordOtpResult(val retcode: HttpRetcode) {

    /**
     * Get a brief indicator of what happened.
     */
    enum class Outcome {

        /**
         * An OTP was sent, successfully, to the nominated user.
         */
        SENT_SUCCESSFULLY,

        /**
         * There was no such user with that username.
         */
        USER_NOT_FOUND,

        /**
         * The user specified an invalid email address or phone
         * number.
         */
        INVALID_EMAIL_OR_PHONE_NUMBER,

        /**
         * The user's password has expired.
         */
        PASSWORD_EXPIRED,

        /**
         * There was an authorization problem.
         */
        UNAUTHORISED,

        /**
         * All other errors.
         */
        FAILED
    }

    /** The login URL returned with a successful response.
     */
    var domain = ""
        private set

    /**
     * The outcome of this request.
     */
    val outcome: Outcome = retcode.dataAsJson.let { json ->

        if (retcode.isSuccess) {
            // An HTTP success can still give a non-SENT outcome when the body's Result is false.
            parseResponse(json)
        } else {
            // Only 400, 401 and 403 map to UNAUTHORISED; any other failed status becomes FAILED.
            if (retcode.httpStatus in UNAUTHORISED_HTTP_CODES) {
                Outcome.UNAUTHORISED
            } else {
                Outcome.FAILED
            }
        }
    }

    /**
     * This runs from the outcome initializer, so domain must stay declared above outcome;
     * otherwise its "" initializer would run afterwards and wipe the LoginUrl.
     */
    private fun parseResponse(json: JSONObject): Outcome {
        // -1 when no error code is present.

        val error = json.optInt("Error", -1)

        return if (json.optBoolean("Result")) {
            // An absent LoginUrl still counts as sent, leaving domain "".
            domain = json.optString("LoginUrl", "")
            Outcome.SENT_SUCCESSFULLY
        } else {
            // A missing Error (-1) or an unlisted code falls through to FAILED.
            when (error) {
                1 ->  Outcome.USER_NOT_FOUND
                2 ->  Outcome.INVALID_EMAIL_OR_PHONE_NUMBER
                3 ->  Outcome.PASSWORD_EXPIRED
                else -> Outcome.FAILED
            }
        }
    }

    val isSuccess: Boolean
        get() = outcome == Outcome.SENT_SUCCESSFULLY

    companion object {
        private val UNAUTHORISED_HTTP_CODES = setOf(400, 403, 401)
    }

}
