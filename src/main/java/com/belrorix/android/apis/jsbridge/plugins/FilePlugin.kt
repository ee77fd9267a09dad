/*
 * Rejects every bridge action, whatever its name or arguments, with a not-implemented message and
 * reports it as handled.
 */
package com.belrorix.android.apis.jsbridge.plugins

import android.app.Activity
import org.json.JSONArray
import webbridge.JsCallbackContext
import webbridge.Plugin

class FilePlugin(activity: Activity) : Plugin(activity) {
    override fun execute(action: String, args: JSONArray, callbackContext: JsCallbackContext): Boolean {
        callbackContext.reject("Sorry, File API not implemented")
        return true
    }
}
