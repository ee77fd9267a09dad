/*
 * Implements BrowserWrapper on an Android WebView. The constructor enables JavaScript, DOM
 * storage, geolocation and file-URL access, installs its own chrome and page clients, and
 * registers a localisation interface. Every operation reads the view through an AtomicReference,
 * so after destroy swaps it to null, those calls do nothing. Interface names are recorded so
 * destroy can remove them before detaching and destroying the view. URL loading is first offered
 * to Callbacks; after that, tel: links go to the dialer, and http(s) links to PDFs or to types
 * with no known MIME type open outside the WebView.
 */
package webbridge

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import app.appinfo.AppInfo
import app.localization.LocalizedStrings
import com.sydalio.android.Sydalio
import com.sydalio.android.R
import debug.DebugGate
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference

@SuppressLint("SetJavaScriptEnabled")
class WebViewBrowser(webView: WebView) : BrowserWrapper() {
    companion object {
        private val log = DebugGate()
    }

    private val loadedInterfaces = ConcurrentSkipListSet<String>()
    private val webViewRef = AtomicReference<WebView>(webView)

    private val localisationInterface = LocalisationInterface()

    val webView get() = webViewRef.get()

    init {
        val settings = webView.settings
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        try {
            // A failure here is ignored so that the remaining settings still apply.
            settings.allowUniversalAccessFromFileURLs = true
        } catch (e: Throwable) {}
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)

        webView.webChromeClient = BrowserChromeClient()
        webView.webViewClient = BrowserWebViewClient()
        // Debugging follows the build type, and setDebuggingEnabled only acts when
        // log.check(enabled) returns true.
        setDebuggingEnabled(AppInfo.isDebugBuild())
        webView.setTag(R.id.SYDALIO_LOCALIZE, null)
        Sydalio.attachWebView(webView)
        addJavascriptInterface(localisationInterface, "LocalisationInterface")
    }

    private fun setDebuggingEnabled(enabled: Boolean) {
        if (log.check(enabled)) {
            try {
                WebView.setWebContentsDebuggingEnabled(enabled)
            } catch (t: Throwable) { }
        }
    }

    override fun goBack(): Boolean {
        // Returns true only when history existed and a back step was issued, so the caller can
        // fall back otherwise.
        return if (webView?.canGoBack() == true) {
            webView?.goBack()
            true
        } else {
            false
        }
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun addJavascriptInterface(javascriptInterface: Any, name: String) {
        // Blank names are skipped, so they are neither registered nor tracked for removal.
        if (name.isNotBlank()) {
            loadedInterfaces.add(name)
            webView?.addJavascriptInterface(javascriptInterface, name)
        }
    }

    override fun destroy() {
        // getAndSet(null) makes the teardown run at most once, even if destroy is called twice or
        // concurrently.
        webViewRef.getAndSet(null)?.let { webView ->
            setDebuggingEnabled(false)
            // Interfaces are removed, using the names recorded by addJavascriptInterface, before
            // the view is detached and destroyed.
            loadedInterfaces.forEach { webView.removeJavascriptInterface(it) }
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.removeAllViews()
            webView.destroy()
        }
    }

    override fun clearAllData() {
        WebStorage.getInstance().deleteAllData()

        // Runs after the WebStorage deletion so that the current page's localStorage is cleared as
        // well.
        evaluateJavascript("localStorage.clear();")
    }

    override fun evaluateJavascript(javascript: String) {
        // Uses a javascript: URL, so no result comes back and the code runs in the current page.
        webView?.loadUrl("javascript:$javascript")
    }

    override fun loadUrl(url: String)
    {
        webView?.loadUrl(url)
    }

    override fun restoreState(bundle: Bundle?) {
        // A null bundle is ignored; otherwise the WebView restores its own history state from it.
        bundle?.let { webView?.restoreState(it) }
    }

    override fun saveState(bundle: Bundle?) {
        bundle?.let { webView?.saveState(it) }
    }

    private inner class BrowserWebViewClient : WebViewClient() {

        // Rewrite resources
        override fun onLoadResource(view: WebView?, url: String?) {
            // If a rewriter exists but returns null, the original URL is passed on; without a
            // rewriter the URL is unchanged.
            super.onLoadResource(view, resourceRewriter?.let { it(url) ?: url } ?: url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // A null URL is reported as an empty string.
            callbacks?.finishedLoadingUrl?.invoke(url ?: "")
        }

        override fun shouldOverrideUrlLoading(view: WebView, requestedUrl : String): Boolean {
            // A non-null answer from Callbacks wins, and null falls through to the built-in rules
            // below.
            callbacks?.shouldOverrideUrl?.invoke(requestedUrl)?.let { return it }

            val disableOver = false
            if (requestedUrl.startsWith("tel:"))
            {
                val intent = Intent("android.intent.action.DIAL", Uri.parse(requestedUrl))
                webView?.apply { context?.startActivity(intent) }
                // After the dialer is launched, the page is reloaded and the tel: navigation is
                // cancelled by returning true.
                view.reload()
                return true
            }
            if(Regex( "https?://.*").matches(requestedUrl))
            {
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(requestedUrl))
                when(mimeType) {
                    "application/pdf" -> {
                        view.context?.apply {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestedUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        return true
                    }
                    null -> {
                        view.context?.apply {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(requestedUrl)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        }
                        return true
                    }
                }
            }
            return if (!requestedUrl.startsWith("file://")) super.shouldOverrideUrlLoading(view, requestedUrl) else disableOver
        }
    }

    private inner class BrowserChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Returning true marks every console message as handled, so the default handler does
            // not log it.
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            // Every origin is granted geolocation without a prompt, and retain=false means the
            // grant is not remembered.
            callback.invoke(origin, true, false)
        }
    }



    class LocalisationInterface {
        @JavascriptInterface
        fun getString(key: String) : String {
            // Passes an empty string as the argument for the key's lookup.
            return LocalizedStrings.getStringWithArg(key, "")
        }
    }
}
