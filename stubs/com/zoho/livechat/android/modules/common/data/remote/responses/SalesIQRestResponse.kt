// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.modules.common.data.remote.responses

/** The envelope of every REST answer of the chat service. */
data class SalesIQRestResponse<T>(val data: T? = null, val error: Error? = null) {
    data class Error(val code: Int? = null, val message: String? = null)
}
