/*
 * Exposes exec to page script as "Android" and routes each call to a plugin chosen by name,
 * created on first use and cached. Each call gets a fresh JsCallbackContext. If the plugin settles
 * it during execute, exec returns that result at once. Otherwise the returned JSON is unfinished,
 * and a later settle enqueues the context on BridgeContext for the page to dequeue.
 */
package webbridge

import android.app.Activity
import android.webkit.JavascriptInterface
import com.belrorix.android.apis.jsbridge.plugins.CameraPlugin
import com.belrorix.android.apis.jsbridge.plugins.FilePlugin
import com.belrorix.android.apis.jsbridge.plugins.FileTransferPlugin
import com.belrorix.android.apis.jsbridge.plugins.NFPlugin
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException

class PluginManager(private val activity: Activity, browser: BrowserWrapper) {

    private val plugins = mutableMapOf<String, Plugin>()
    private val bridgeContext: BridgeContext = BridgeContext(browser)

    init {
        browser.addJavascriptInterface(this, "Android")
    }

    // Returns a cached plugin or creates and caches one by its name
    private fun loadPlugin(name: String): Plugin? {
        // Unknown names yield null and are not cached, so exec then returns an unfinished context.
        return plugins[name] ?: when (name) {
            "Camera" -> CameraPlugin(activity)
            "file" -> FilePlugin(activity)
            "FileTransfer" -> FileTransferPlugin(activity)
            "NF" -> NFPlugin(activity)
            else -> null
        }?.also { plugins[name] = it }
    }

    fun getPlugin(name: String): Plugin? {
        return loadPlugin(name)
    }

    fun clear() {
        bridgeContext.clear()
    }

    @JavascriptInterface
    @Synchronized
    fun exec(plugin: String, action: String, argsStr: String, deferredContextKey: String): String? {
        // Malformed argument JSON becomes an empty array instead of failing the call.
        val args = try {
            JSONArray(argsStr)
        } catch (e: JSONException) {
            JSONArray()
        }

        val callbackContext = try {
            val saveContextRef = WeakReference(bridgeContext)
            JsCallbackContext(deferredContextKey) { callback ->
                saveContextRef.get()?.enqueue(callback)
            }.also {
                loadPlugin(plugin)?.execute(action, args, it)
                it.resume()
            }
        } catch (e: Exception) {
            // Any exception from the plugin, JSONException included, makes exec return null to the
            // script.
            return null
        }
        return callbackContext.toJson()
    }
}
