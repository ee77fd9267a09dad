/*
 * Carries the url and back flag that BrowserActivity reads from its intent extras.
 */
package com.belrorix.android.apis.ui.screens.browser

import android.os.Bundle

class BrowserArguments(uri: String, allowBackStack: Boolean) {
    val uri: String = uri
    val allowBackStack: Boolean = allowBackStack

    companion object {
        fun fromBundle(bundle: Bundle?): BrowserArguments {
            // A null bundle or a missing "url" gives an empty url, and allowBackStack defaults to
            // true.
            val uri = bundle?.getString("url") ?: ""
            val allowBackStack = bundle?.getBoolean("allowBackStack", true) ?: true
            return BrowserArguments(uri, allowBackStack)
        }
    }
}
