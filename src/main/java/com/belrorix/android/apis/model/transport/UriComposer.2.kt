package com.belrorix.android.apis.model.transport

import android.net.Uri
import com.belrorix.android.apis.model.configuration.ConfigurationStore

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
 * Query pairs already in the string and the extra args both pass through withQuery, so "#org" or
 * "#uid" values become configured ids. Args with a null value are skipped.
 */
fun String.toNfUrl(vararg args: NFUrlArg): String {
    val builder = UriComposer().appendPath(this.substringBefore("?"))
    if (this.contains("?")) {
        // Only the first "?" separates path from query.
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
