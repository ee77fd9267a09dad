/*
 * Wraps the AuthenticationTransport calls for password, expired-password, OTP and two-phase OTP
 * sign-in, password changes and forgot-password OTP requests, supplying the Android context and,
 * where needed, serverUri. serverUri must be set before calling authenticate,
 * authenticateWithExpiredCredentials or requestForgotPasswordOtp, because they read it directly.
 * doLogin records the time of each successful login in companion state shared by all instances,
 * which secSinceLastLogin reads. migrateIfPossible imports a legacy user through LegacyImport, and
 * sendLogout posts a logout request built from the given server details.
 */
package com.belrorix.android.apis.model.authentication

import android.content.Context
import app.http.headers.ifNull
import com.belrorix.android.apis.model.authentication.legacy.LegacyImport
import com.belrorix.android.apis.model.authentication.structs.LoginResult
import com.belrorix.android.apis.model.authentication.transport.AuthenticationTransport
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.exceptions.CaughtException
import time.Clock
import json.JsonObjectBuilder

class Authentication(
    private val context: Context) {

    companion object {
        /**
         * Stays 0 until the first successful doLogin, so secSinceLastLogin counts from timestamp 0
         * until then. Kept per process: the push that reads it builds its own Authentication.
         */
        private var lastLoginTimeStamp = 0L
    }

    var serverUri = ""
        set(value) {
            // All whitespace is removed, not just the ends, so "my host " is stored as "myhost".
            field = value.replace("\\s+".toRegex(), "")
        }

    fun authenticate(username: String, password: String): ServerDetails.Auth =
        AuthenticationTransport.authenticateWithPassword(context, serverUri, username, password)


    /**
     * Authenticates the user with [userName] and their [password] when the
     * password has expired.
     */

    fun authenticateWithExpiredCredentials(userName: String, password: String): ServerDetails.Auth =
        AuthenticationTransport.authenticateWithExpiredCredentials(context, serverUri, userName, password)

    /**
     * The domain argument is sent as the server address; serverUri is not read here.
     */
    fun authenticateWithOtp(domain: String, userName: String, otp: String): ServerDetails.Auth =
        AuthenticationTransport.authenticateWithOtp(context, domain, userName, otp)

    fun authenticateWithTwoPhaseOtp(
        url: String?,
        userName: String,
        otp: String): ServerDetails.Auth = AuthenticationTransport.authenticateWithTwoPhaseOtp(
                context,
                ifNull(url, serverUri),
                userName,
                otp)

    /**
     * Neither password change passes context or serverUri to the transport.
     */
    fun changeForgottenPassword(
        accessToken: String,
        newPassword: String,
        confirmPassword: String): ChangePasswordResult =
        AuthenticationTransport.resetPassword(accessToken, newPassword, confirmPassword)

    fun changePassword(
        oldPassword: String,
        newPassword: String): ChangePasswordResult =
        AuthenticationTransport.changePasswordRequest(oldPassword, newPassword)

    fun doLogin(auth: ServerDetails.Auth): LoginResult {
        val result = AuthenticationTransport.doLogin(context, auth)
        // Only successful results move the timestamp, so a failed attempt does not reset the count
        // in secSinceLastLogin.
        if (result.isSuccess()) {
            lastLoginTimeStamp = Clock.now()
        }
        return result
    }

    fun migrateIfPossible(): Boolean {
        val legacyImport = LegacyImport(context)

        // The && short-circuits, so migrateUser runs only when canMigrate returns true.
        val r = legacyImport.canMigrate() && legacyImport.migrateUser().isSuccess

        if (r) {
            // The EULA preference is written only after a successful migration; a failed or
            // impossible one leaves it unchanged.
            Prefs.write(context, "UserAcceptedEula", true)
        }

        return r
    }

    /**
     * The raw retcode is wrapped, and ForgotPasswordOtpResult works out the outcome from it.
     */
    fun requestForgotPasswordOtp(userName: String): ForgotPasswordOtpResult =
        ForgotPasswordOtpResult(AuthenticationTransport.requestOtpFor(serverUri, userName))

    fun secSinceLastLogin(): Long = Clock.secondsSince(lastLoginTimeStamp)

    fun sendLogout(
        serverDetails: ServerDetails,
        userId: Long,
        orgId: Long): HttpRetcode = if (serverDetails.isValid() && userId > 0L) {
        HttpTransceiver().post(
            UriComposer(serverDetails)
                .appendPath("User/LogOut/json/#org/#org")
                .appendQueryParameter("device", "mobile")
                .build()
                .toString(),
            JsonObjectBuilder(
                "OrganizationId" to orgId,
                "UserId" to userId,
                "AppType" to 1)
                .toString())
    } else {
        // The failure is returned inside an HttpRetcode rather than thrown, so callers check the
        // retcode as they would after a real post.
        HttpRetcode(CaughtException("No user details. Not logged in, perhaps?"))
    }
}
