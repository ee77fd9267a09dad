/*
 * Talks to the authentication server for the mobile app. Each grant-specific authenticate method
 * builds a form body and a Base64 "first;second" pair. The shared private authenticate posts them
 * with Basic authorisation to the OAuth AccessToken endpoint and stores the resulting server
 * details when valid. The returned Auth then feeds doLogin, which posts device details with a
 * Bearer token to the host it names and stores the user details on success. Password change and
 * reset post JSON and share one parser that maps the reply to a ChangePasswordResult, while the
 * OTP request and authentication share resolveBaseUri for their base address.
 */
package com.belrorix.android.apis.model.authentication.transport

import android.content.Context
import android.net.Uri
import android.util.Base64
import app.appinfo.AppInfo
import app.http.headers.Strings
import app.http.headers.ifEmpty
import com.belrorix.android.apis.model.authentication.ChangePasswordResult
import com.belrorix.android.apis.model.authentication.structs.LoginResult
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails.Auth
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.locale.Localisation
import device.DeviceInfo
import json.JsonObjectBuilder
import org.json.JSONException
import org.json.JSONObject
import encoding.EncodingConstants

object AuthenticationTransport {

    private const val LOG_TAG = "AuthTransport"
    /**
     * Used by doLogin for both values passed to setTimeoutsSec.
     */
    private const val CONNECT_TIMEOUT_SEC = 20
    /**
     * Used by requestOtpFor for both values passed to setTimeoutsSec.
     */
    private const val OTP_CONNECT_TIMEOUT_SEC = 30

    /**
     * Information needed to perform the actual login is only obtained through authentication; so do
     * it
     */
    private fun authenticate(
        context: Context, uriStr: String, postBodyParams: String, encodedAuthPair: String
    ): Auth {

        // Basic authorisation with the encoded credential pair
        val httpAttributes: MutableMap<String, String> = HashMap()
        // The pair is the Base64 of two values joined by ";", built by the public authenticate
        // variants; it travels alongside the grant fields in the form body.
        httpAttributes["Authorization"] = "Basic $encodedAuthPair"
        httpAttributes["Content-Type"] = "application/x-www-form-urlencoded"

        // Construct the authentication URI
        val authUri = resolveBaseUri(uriStr).buildUpon().appendPath("api").appendPath(
            Localisation.localeTag
        ).appendPath("OAuth").appendPath("AccessToken").build()

        // No connection params are passed, so the transceiver's own defaults apply here rather
        // than CONNECT_TIMEOUT_SEC.
        val retcode = HttpTransceiver()
            .post(authUri.toString(), postBodyParams, httpAttributes, null)

        // Load the authentication info, persist it if valid
        val serverDetails = ServerDetails()
        // populateWithAuth fills serverDetails from the response and yields the Auth; that Auth is
        // returned even when the details prove invalid.
        val auth = serverDetails.populateWithAuth(retcode)
        if (serverDetails.isValid()) {
            // Only valid details are stored, so a failed authentication leaves the stored server
            // details untouched by this call.
            ConfigurationStore.setServerDetails(context, serverDetails, true)
        }

        return auth
    }

    fun authenticateWithExpiredCredentials(
        context: Context, uriStr: String, userName: String, password: String
    ): Auth {
        // Only the grant and app type go in the body; the user name and password reach the server
        // solely through the Basic header.
        val postParams = "grant_type=password_exp&app_type=mobileApp"
        val encoded = base64("$userName;$password")
        return authenticate(context, uriStr, postParams, encoded)
    }

    fun authenticateWithOtp(
        context: Context, uriStr: String, username: String, otp: String
    ): Auth {
        // Unlike the password grants, the name and key also go in the body, each passed through
        // Uri.encode so characters such as "&" or "=" cannot split the form fields.
        val postParams = "grant_type=reset_key&username=${Uri.encode(username)}&reset_key=${Uri.encode(otp)}&app_type=mobileApp"
        val encoded = base64("$username;$otp")
        return authenticate(context, uriStr, postParams, encoded)
    }


    fun authenticateWithPassword(
        context: Context, uriStr: String, username: String, password: String
    ): Auth {
        val postParams = "grant_type=password2&app_type=mobileApp"
        val encoded = base64("$username;$password")
        return authenticate(context, uriStr, postParams, encoded)
    }

    fun authenticateWithSecurityToken(
        context: Context, uriStr: String, accessToken: String, orgId: Long
    ): Auth {
        // The org id is a Long and needs no encoding, but the token does. The Basic pair puts the
        // org id first: org 42 with token "abc" encodes "42;abc".
        val postParams = "grant_type=sec_token&org_id=$orgId&token=${Uri.encode(accessToken)}&app_type=mobileApp"
        val encoded = base64("$orgId;$accessToken")
        return authenticate(context, uriStr, postParams, encoded)
    }


    fun authenticateWithTwoPhaseOtp(
        context: Context, uriStr: String, username: String, otp: String
    ): Auth {
        // Same body shape as authenticateWithOtp but with the two_factor grant; the code is still
        // sent under reset_key.
        val postParams =
            "grant_type=two_factor&username=${Uri.encode(username)}&reset_key=${Uri.encode(otp)}&app_type=mobileApp"
        val encoded = base64("$username;$otp")
        return authenticate(context, uriStr, postParams, encoded)
    }


    /**
     * Encodes with EncodingConstants.CHARSET and NO_WRAP, so the result is a single line usable in
     * a header; an empty input yields an empty string.
     */
    fun base64(from: String): String {

        // Build the pre-encoded statement
        val esFrom = if (from.isNotEmpty()) from.toByteArray(EncodingConstants.CHARSET) else ByteArray(0)

        // Encode the entire string without line wrapping
        return String(Base64.encode(esFrom, Base64.NO_WRAP), EncodingConstants.CHARSET)
    }


    fun changePasswordRequest(oldPassword: String, newPassword: String): ChangePasswordResult {

        // The stored org id fills both of the last two path segments, so org 7 gives
        // User/ChangePassword/json/7/7.
        val orgId = ConfigurationStore.getInstance().orgId.toString()
        val path = UriComposer()
            .builderWithSegments("User", "ChangePassword", "json", orgId, orgId)
        val changePassUri = path.build()
        val json = JsonObjectBuilder()
            .putNumber("UserId", ConfigurationStore.getInstance().userId)
            .putStringOptional("NewPassword", newPassword)
            .putStringOptional("OldPassword", oldPassword)
            .putBoolean("CameFromMobile", true)
        // No headers or connection params are passed, unlike resetPassword, which sends its token
        // as a Bearer header.
        val retcode = HttpTransceiver().post(changePassUri.toString(), json.toString(), null, null)
        return parseChangePasswordResult(retcode)

    }

    /**
     * Takes the host from auth.loginUrl and the token from auth.accessToken, so it needs an Auth
     * produced by one of the authenticate methods.
     */
    fun doLogin(context: Context, auth: Auth): LoginResult {

        // Need a transceiver
        val transceiver = HttpTransceiver()

        // Post the device details as json
        var params = JSONObject()
        try {
            params = params.put("DeviceId", DeviceInfo.getDeviceId(context))
                .put("AppType", 1)
                .put("InstalledVersion", AppInfo.getVersionName())
        } catch (jne: JSONException) {
            // Ignored; whatever was put so far is sent
        }
        val attribs: Map<String, String> = getHttpAttributes(auth.accessToken)

        // encodedAuthority takes loginUrl as it stands, so it has to be a bare host, optionally
        // with a port, without scheme or path.
        val uri = Uri.Builder()
            .scheme("https")
            .encodedAuthority(auth.loginUrl)
            .appendPath("api")
            .appendPath(Localisation.localeTag)
            .appendPath("User")
            .appendPath("Login")
            .appendPath("json")
            .appendPath("-1")
            .appendPath("-1")
            .build()

        // Both timeouts are set explicitly to 20 seconds, unlike the token request in
        // authenticate.
        val timeout = HttpTransceiver.ConnectionParams().setTimeoutsSec(CONNECT_TIMEOUT_SEC, CONNECT_TIMEOUT_SEC)
        val httpRetcode = transceiver.post(uri.toString(), params.toString(), attribs, timeout)

        // Extract the user details from the response
        val loginResult = LoginResult(httpRetcode)
        // User details are stored only when valid, and the result is returned either way so the
        // caller can still inspect httpRetcode.
        if (loginResult.isSuccess()) {
            ConfigurationStore.getInstance().setUserDetails(context, loginResult.userDetails, true)
        }
        return loginResult
    }

    /**
     * Request the OTP to be sent for the given user
     */
    fun requestOtpFor(urlStr: String, userName: String): HttpRetcode {

        // Construct the reset key URI
        val authUrl = resolveBaseUri(urlStr)
        // With a default gateway this yields
        // <base>/api/<localeTag>/Account/GenerateResetKey/json/-1/-1.
        val authUri = authUrl.buildUpon()
            .appendPath("api")
            .appendPath(Localisation.localeTag)
            .appendPath("Account")
            .appendPath("GenerateResetKey")
            .appendPath("json")
            .appendPath("-1")
            .appendPath("-1")
            .build()
        val jsonBody: String = JsonObjectBuilder().putStringOptional("UserName", userName).toString()
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json"

        // A longer timeout for OTP requests
        val timeouts = HttpTransceiver.ConnectionParams().setTimeoutsSec(OTP_CONNECT_TIMEOUT_SEC, OTP_CONNECT_TIMEOUT_SEC)
        // The raw response is returned, leaving any success check to the caller.
        return HttpTransceiver().post(authUri.toString(), jsonBody, headers, timeouts)
    }

    /**
     * We need to construct the base URI to redirect to the authentication url
     */
    private fun resolveBaseUri(gatewayUri: String): Uri {

        // Fall back to the default OAuth host
        var url = gatewayUri.ifEmpty("https://oauth." + Strings.getValue() + ".com")

        // Prepend a scheme if missing
        if (!url.matches("\\w+://.+".toRegex())) {
            url = "https://$url"
        }

        // Conversion to URI
        return Uri.parse(url)
    }

    /**
     * Unlike changePasswordRequest, the user is identified only by the Bearer token, and no old
     * password or user id is sent.
     */
    fun resetPassword(accessToken: String, newPassword: String, confirmPassword: String): ChangePasswordResult {

        // This is just a POST to the standard URL; auth token in the header
        var uri = UriComposer().appendPath("User/ResetPassword/json/-1/-1")
        // The access token goes in the Authorization header alongside a JSON content type.
        val httpAttributes: Map<String, String> = getHttpAttributes(accessToken)
        val json = JsonObjectBuilder()
            .putStringOptional("Password", newPassword)
            .putStringOptional("ConfirmPassword", confirmPassword)
            .putBoolean("CameFromMobile", true)
            .toString()
        val result: HttpRetcode = HttpTransceiver().post(uri.toString(), json, httpAttributes, null)
        return parseChangePasswordResult(result)

    }

    /**
     *
     * Local function to handle common error retcodes from the http response
     */
    private fun parseChangePasswordResult(httpRetcode: HttpRetcode): ChangePasswordResult {
        // Starts as FAILED with no message, which is exactly what a non-success HTTP response
        // returns.
        var passwordResult = ChangePasswordResult(ChangePasswordResult.Code.FAILED, null)
        if (httpRetcode.isSuccess) {
            val json: JSONObject = httpRetcode.dataAsJson
            // Either spelling of the success key is accepted; the second is read only when the
            // first is missing or not a boolean, and if neither is present the change counts as
            // failed.
            if (json.optBoolean("ChangedSuccessfully", json.optBoolean("ChangedSuccessfuly", false))) {
                passwordResult = ChangePasswordResult(ChangePasswordResult.Code.SUCCESS, null)
            } else {
                // The error details sit inside a nested object, which may be absent.
                val innerJson = json.optJSONObject("ResetPasswordError")
                val errorMessage = innerJson?.optString("ErrorMessage", "") ?: ""
                // A missing error object gives code -1 and an empty message; Code.fromCode decides
                // what -1 maps to.
                val errorCode = innerJson?.optInt("ResetPassErrorCode", -1) ?: -1
                val code = ChangePasswordResult.Code.fromCode(errorCode)
                passwordResult = ChangePasswordResult(code, errorMessage)
            }
        }
        return passwordResult
    }

    /**
     * Shared by doLogin and resetPassword: a JSON body plus the given token as Bearer
     * authorisation.
     */
    private fun getHttpAttributes(auth: String): Map<String, String> {
        return mapOf(
            "Content-Type" to "application/json", "Authorization" to "Bearer $auth"
        )
    }
}
