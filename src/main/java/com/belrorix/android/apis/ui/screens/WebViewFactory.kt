/*
 * Wraps a WebView in a WebViewBrowser: it reuses the anchor when that is a WebView and otherwise
 * creates a new one from the context.
 */
package com.belrorix.android.apis.ui.screens

import android.content.Context
import android.view.View
import android.webkit.WebView
import webbridge.BrowserWrapper
import webbridge.WebViewBrowser

object WebViewFactory {
    @JvmStatic
    fun createController(context : Context, anchor : View?) : BrowserWrapper {
        return WebViewBrowser((anchor as? WebView) ?: WebView(context))
    }
}
