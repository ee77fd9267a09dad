/*
 * A typed key/value detail with an optional url; every field is nullable.
 */
package com.belrorix.android.apis.features.responder.model

data class AssetDynamicDetail(
    val type: Int?,
    val key: String?,
    val value: String?,
    val url: String?
)
