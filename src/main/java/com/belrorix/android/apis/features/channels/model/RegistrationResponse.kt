/*
 * Holds a registration reply parsed by Gson and turns its connection settings into an SDK
 * SettingsModel. Credentials, external id, token endpoint and prefix are public. The URLs,
 * domains, ports and SIP options are private and reach callers only through getSettingsModel,
 * which builds a new model on each call. Login, PTT and transport options arrive as integer codes
 * and are mapped back to LoginType, PttType and TransportType, with the declared defaults used
 * when a key is absent.
 */
package com.belrorix.android.apis.features.channels.model

import com.google.gson.annotations.SerializedName
import com.pelberen.sdk.models.LoginType
import com.pelberen.sdk.models.SettingsModel
import com.pelberen.sdk.models.sip.PttType
import com.pelberen.sdk.models.sip.TransportType

data class RegistrationResponse(
    @SerializedName("userName")
    val userName: String = "",

    @SerializedName("password")
    val userPassword: String = "",

    @SerializedName("externalId")
    val externalUserId: String = "",

    @SerializedName("tokenEndpointUri")
    val tokenEndpointUri: String = "",

    @SerializedName("requestWbAuthUrl")
    private val requestWbAuthUrl: String = "",

    @SerializedName("messagingUrl")
    private val messagingUrl: String = "",

    @SerializedName("wssUrl")
    private val wssUrl: String = "",

    @SerializedName("proxyDomain")
    private val proxyDomain: String = "",
    @SerializedName("registerDomain")
    private val registerDomain: String = "",
    @SerializedName("proxyPort")
    private val proxyPort: String = "50061",
    @SerializedName("registerPort")
    private val registerPort: String = "5060",
    @SerializedName("loginType")
    private val loginTypeInt: Int = LoginType.Auto.get(),
    @SerializedName("pttType")
    private val pttTypeInt: Int? = PttType.DTMF.get(),
    @SerializedName("sipTransportType")
    private val sipTransportTypeInt: Int = TransportType.TLS.get(),
    @SerializedName("transportPort")
    private val transportPort: Short = 3,
    @SerializedName("useProxy")
    private val useProxy: Boolean = true,
    @SerializedName("isUseRegistrar")
    private val isUseRegistrar: Boolean? = true,
    @SerializedName("prefix")
    val prefix: String = "",
) {
    fun isValid(): Boolean = true

    /**
     * Copies each private field into a fresh SettingsModel. The auth request URL goes into the
     * nested OTP settings rather than the top level.
     */
    fun getSettingsModel(): SettingsModel {
        val settingsModel = SettingsModel()
        settingsModel.getOtpSettings().setRequestWbAuthUrl(requestWbAuthUrl)

        settingsModel.setMessagingUrl(messagingUrl)
        settingsModel.setWssUrl(wssUrl)
        settingsModel.setProxyDomain(proxyDomain)
        settingsModel.setRegisterDomain(registerDomain)
        settingsModel.setProxyPort(proxyPort)
        settingsModel.setRegisterPort(registerPort)

        val loginType = LoginType.fromValue(loginTypeInt)
        settingsModel.setLoginType(loginType)

        // A null pttType field and a code that PttType.fromValue does not recognize both end up as
        // DTMF.
        pttTypeInt?.let {
            val pttType = PttType.fromValue(it) ?: PttType.DTMF
            settingsModel.setPttType(pttType)
        } ?: run { settingsModel.setPttType(PttType.DTMF) }

        // An unrecognized transport code falls back to TLS, the same as the field's default.
        settingsModel.setSipTransportType(TransportType.fromValue(sipTransportTypeInt) ?: TransportType.TLS)
        settingsModel.setTransportPort(transportPort)

        // An explicit JSON null for isUseRegistrar is treated as true.
        settingsModel.setUseRegistrar(isUseRegistrar ?: true)

        settingsModel.setUseProxy(useProxy)

        return settingsModel
    }
}
