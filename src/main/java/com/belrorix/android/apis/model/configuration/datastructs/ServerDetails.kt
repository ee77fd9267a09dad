/*
 * Keeps the server address, server name and access token of a login, fills them from an
 * authentication response, and round-trips them through JSON. populateWithAuth builds an Auth from
 * the HTTP result, copies its login URL into an https Uri, and turns the day count into an
 * absolute deadline in milliseconds. Auth parses the response body once in its constructor,
 * collecting an error code, a message and OTP contact options when the server sends an Error
 * object. isValid and Auth.isSuccess gate use of these values on non-blank fields.
 */
package com.belrorix.android.apis.model.configuration.datastructs

import android.net.Uri
import com.belrorix.android.apis.model.transport.HttpRetcode
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import org.json.JSONObject

class ServerDetails() : JsonSerializable {
    var uri: Uri? = null
    var serverName: String? = null
    var accessToken: String? = null
    /**
     * Absolute time in epoch milliseconds; fromJson defaults it to Long.MAX_VALUE when the key is
     * absent.
     */
    private var passwordExpirationDeadline: Long = 0

    /**
     * True only when the name and token are non-blank and the Uri has an authority; a Uri.EMPTY
     * from a failed build or a blank stored string fails the last check.
     */
    fun isValid(): Boolean =
        arrayOf(serverName, accessToken)
            .none { it.isNullOrBlank() } && uri?.authority.isNullOrBlank().not()

    /**
     * Copies fields even when the Auth is unsuccessful, overwriting earlier values with empty
     * strings; the returned Auth lets the caller check isSuccess.
     */
    fun populateWithAuth(httpRetcode: HttpRetcode): Auth =
        Auth(httpRetcode).also {
            // The login URL is used as an already-encoded authority, and the scheme is fixed to
            // https; any exception while building leaves Uri.EMPTY.
            uri = try {
                Uri.Builder()
                    .encodedAuthority(it.loginUrl)
                    .scheme("https")
                    .build()
            } catch (e: Exception) {
                Uri.EMPTY
            }
            serverName = it.serverName
            accessToken = it.accessToken
            passwordExpirationDeadline = try {
                // For example, 30 days adds 30 × 86,400,000 = 2,592,000,000 ms to the current
                // time; a count large enough to overflow either step lands in the catch.
                Math.addExact(
                    System.currentTimeMillis(),
                    Math.multiplyExact(it.passwordExpirationDays, 24 * 60 * 60 * 1000.toLong())
                )
            } catch (e: ArithmeticException) {
                // an expiration too large to represent (e.g. the missing-field default) never expires
                Long.MAX_VALUE
            }
        }

    /**
     * The deadline is stored as already computed, so a restored object keeps the same absolute
     * expiry instead of restarting the day count.
     */
    override fun toJson(): JSONObject = JsonObjectBuilder()
        .putString(SERVER_URI, uri?.toString(), true)
        .putString(SERVER_NAME, serverName, true)
        .putString(ACCESS_TOKEN, accessToken, true)
        .putNumber(PASSWORD_EXPIRATION_DEADLINE, passwordExpirationDeadline)
        .getJson()


    override fun fromJson(jsonParser: JsonParser): ServerDetails = apply {
        // An empty or missing stored uri becomes Uri.EMPTY rather than null, so isValid fails on
        // its authority check.
        uri =
            jsonParser.optString(SERVER_URI, "").takeIf { it.isNullOrEmpty().not() }?.let { Uri.parse(it) }
                ?: Uri.EMPTY
        serverName = jsonParser.optString(SERVER_NAME, "")
        passwordExpirationDeadline = jsonParser.getLong(PASSWORD_EXPIRATION_DEADLINE, Long.MAX_VALUE)
        accessToken = jsonParser.optString(ACCESS_TOKEN, "")
    }

    /**
     * Here success reflects only the HTTP outcome; Auth adds further checks on top of it.
     */
    open class AuthenticationResult(var httpRetcode: HttpRetcode) {
        open fun isSuccess(): Boolean = httpRetcode.isSuccess
    }

    class Auth(httpRetcode: HttpRetcode) : AuthenticationResult(httpRetcode) {
        var loginUrl: String = ""
        var serverName: String = ""
        var accessToken: String = ""


        var errorCode: AuthRetcode = AuthRetcode.AllOk
        var errorMessage: String = ""

        var otpDescriptors: List<OtpMediaDesc> = listOf()

        var passwordExpirationDays: Long = 0

        var isLoggedIn = false

        init {
            if (httpRetcode.isSuccess) {
                val json = httpRetcode.dataAsJson
                accessToken = json.optString("access_token", "")
                // A missing field gives Long.MAX_VALUE, which overflows the multiplication in
                // populateWithAuth and ends as a non-expiring deadline.
                passwordExpirationDays = json.optLong("PasswordExpirationDays", Long.MAX_VALUE)
                isLoggedIn = json.optBoolean("IsLoggedin", false)
                loginUrl = json.optString("LoginUrl", "")
                serverName = json.optString("ServerName", "")

                json.optJSONObject("Error")?.let { error ->
                    val errorCodeInt = error.optInt("LoginErrorType", errorCode.value)
                    errorCode = AuthRetcode.valueOf(errorCodeInt)
                    errorMessage = error.optString("LoginErrorTypeMessage", "").let {
                        // org.json returns a JSON null read with optString as the text "null", so
                        // that text is blanked here.
                        if (it == "null") "" else it
                    }

                    // Only contacts with a non-blank value are kept, so the list may hold zero,
                    // one or two entries.
                    otpDescriptors = arrayOf(
                        OtpMediaDesc(OtpMedia.SMS, error.optString("UserPhone")),
                        OtpMediaDesc(OtpMedia.EMAIL, error.optString("UserEmail"))
                    ).filter {
                        it.value.isNotBlank()
                    }

                }
            } else {
                this.httpRetcode = httpRetcode
                errorCode = AuthRetcode.UnknownReason
                // A failed request carries the server's answer as its error description. The
                // trailing elvis turns a null result into an empty message.
                errorMessage = JsonParser(httpRetcode.data ?: httpRetcode.errorDescription).optString("ExceptionMessage", "") ?: ""
            }
        }

        /**
         * Requires HTTP success, a non-blank token, login URL and server name, and an AllOk code;
         * an Error object whose code stays AllOk still counts as success.
         */
        override fun isSuccess(): Boolean = super.isSuccess() &&
                arrayOf(accessToken, loginUrl, serverName).none { it.isBlank() } &&
                errorCode == AuthRetcode.AllOk
    }

    enum class OtpMedia { SMS, EMAIL }

    data class OtpMediaDesc(val media: OtpMedia, val value: String)

    companion object {
        private const val SERVER_URI = "ServerUri"
        private const val SERVER_NAME = "ServerName"
        private const val ACCESS_TOKEN = "AccessToken"
        private const val PASSWORD_EXPIRATION_DEADLINE = "passwordExpirationDeadline"
    }
}
