/*
 * Receives a named request from the bridge with any number of nullable values.
 */
package com.belrorix.android.apis.jsbridge.plugins

interface JsCallback {
    fun jsCallback(requestName: String, vararg requestData: Any?)
}
