/*
 * Base for plugins that run a named action with JSON arguments and report through a
 * JsCallbackContext.
 */
package webbridge

import android.app.Activity
import org.json.JSONArray
import org.json.JSONException

abstract class Plugin(val activity: Activity) {

    @Throws(JSONException::class)
    abstract fun execute(action: String, args: JSONArray, callbackContext: JsCallbackContext): Boolean
}
