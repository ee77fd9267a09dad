/*
 * Builds server URLs of the form server/api/locale/path from the configured server details. The
 * init block fixes the server URI and the org and user ids once per instance. appendPath and
 * toNfUrl replace "#org" and "#uid" path tokens with those ids, while the withQuery extensions do
 * the same for query values by reading ConfigurationStore on each call. Every UriComposer builder
 * method starts from commonUrlBuilder, so the api segment and locale tag always come before the
 * path.
 */
package com.belrorix.android.apis.model.transport

import android.net.Uri
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.utils.locale.Localisation
import app.config.defaults.UriUtils

class UriComposer(serverDetails: ServerDetails? = null) {

    private val serverUri : Uri
    private val orgId: Long?
    private val userId: Long?

    init {

        val configStore: ConfigurationStore = ConfigurationStore.getInstance()

        // With valid stored details, an explicit serverDetails uri takes precedence over the
        // stored one, and the ids come from the store. Otherwise the ids stay null, so any later
        // "#org" or "#uid" token makes appendPath throw.
        if (configStore.serverDetails.isValid()) {
            serverUri = serverDetails?.uri ?: configStore.serverDetails.uri ?: UriUtils.getNowhereUri()
            orgId = configStore.orgId
            userId = configStore.userId
        } else {
            serverUri = serverDetails?.uri ?: UriUtils.getNowhereUri()
            orgId= null
            userId= null
        }
    }

    companion object {
        fun commonUrl(): String = UriComposer().commonUrlBuilder().build().toString()

        fun upsertUserUrl(): String = UriComposer().composeUpsertUrlBuilder().build().toString()
    }

    fun builderWithSegments(
        vararg extraSegments: String
    ): Uri.Builder = commonUrlBuilder().let {
        // appendEncodedPath adds each segment as given, without encoding and without token
        // replacement, so callers must pass text that is already encoded.
        for (s: String in extraSegments) {
            it.appendEncodedPath(s)
        }
        return it
    }

    /**
     * //User/UpsertUser/json/#org/#org
     */
    fun composeUpsertUrlBuilder(): Uri.Builder = appendPath("User/UpsertUser/json/#org/#org")

    fun composeUrl(extraSegments: Array<String> = emptyArray(), api: String = "api"): String {
        return appendPath(extraSegments.joinToString("/"), api).toString()
    }

    /**
     * Append a path applying replacements of tokens like #uid / #org.
     *
     * THROW if no values
     *
     * @param path path to hit
     * @param api API path segment
     */
    fun appendPath(path: String, api: String = "api"): Uri.Builder =
        commonUrlBuilder(api).let {
            // Only trailing empty segments are dropped. For example,
            // "User/UpsertUser/json/#org/#org" with orgId 7 becomes
            // .../api/<locale>/User/UpsertUser/json/7/7.
            path.split("/".toRegex()).dropLastWhile { seg -> seg.isEmpty() }.toTypedArray().forEach { seg ->
                when (seg) {
                    "#org" -> orgId?.let{ orgIdV -> it.appendPath("$orgIdV") }
                        ?: throw RuntimeException("No OID")
                    "#uid" -> userId?.let { userIdV -> it.appendPath("$userIdV") }
                        ?: throw RuntimeException("No UID")
                    else -> it.appendPath(seg)
                }
            }
            return it
        }

    fun commonUrlBuilder(api: String = "api"): Uri.Builder = serverUri.buildUpon()
        ?.appendPath(api)
        ?.appendPath(Localisation.localeTag)
        ?: Uri.Builder()
}


/* a local config aware Uri composer */
// "#org" and "#uid" stand for the configured org and user ids
fun Uri.Builder.withQuery(key: String, value: String): Uri.Builder {
    val finalValue = when (value) {
        "#org" -> ConfigurationStore.getInstance().orgId.toString()
        "#uid" -> ConfigurationStore.getInstance().userId.toString()
        else -> value
    }
    return this.appendQueryParameter(key, finalValue)
}

fun Uri.Builder.appendOrgIdQuery(key: String = "OrgId") : Uri.Builder =
        this.appendQueryParameter(key, ConfigurationStore.getInstance().orgId.toString())

fun Uri.Builder.appendUserIdQuery(key: String = "UserId") : Uri.Builder =
        this.appendQueryParameter(key, ConfigurationStore.getInstance().userId.toString())

typealias NFUrlArg = Pair<String,String?>

/**
 * The part before "?" goes through appendPath, so path tokens either resolve or throw. Each
 * key=value pair after it, and each extra arg with a non-null value, goes through withQuery. For
 * example, "Items/#org?x=1".toNfUrl("u" to "#uid") with ids 7 and 9 gives .../Items/7?x=1&u=9.
 */
fun String.toNfUrl(vararg args: NFUrlArg): String {
    val builder = UriComposer().appendPath(this.substringBefore("?"))
    if (this.contains("?")) {
        val q = this.substringAfter("?")
        q.split("&").forEach { qArg ->
                builder.withQuery(qArg.substringBefore("="), qArg.substringAfter("="))
        }
    }
    args.forEach {
        it.second?.let { v -> builder.withQuery(it.first, v) }
    }
    return builder.toString()
}
