/*
 * Abstract browser surface that the bridge code drives, with optional page-event hooks held in
 * Callbacks.
 */
package webbridge

import android.os.Bundle

abstract class BrowserWrapper {

    var callbacks: Callbacks? = null

    val resourceRewriter: ((String?) -> String?)? = null


    /**
     * The defaults do nothing: shouldOverrideUrl answers null, meaning no decision, and
     * finishedLoadingUrl ignores the URL.
     */
    data class Callbacks(val shouldOverrideUrl: (String) -> Boolean? = { null },
                         val finishedLoadingUrl: (String) -> Unit = {})

    abstract fun goBack(): Boolean
    abstract fun addJavascriptInterface(javascriptInterface: Any, name: String)
    abstract fun destroy()
    abstract fun clearAllData()
    abstract fun evaluateJavascript(javascript: String)
    abstract fun loadUrl(url: String)
    abstract fun restoreState(bundle: Bundle?)
    abstract fun saveState(bundle: Bundle?)
}
