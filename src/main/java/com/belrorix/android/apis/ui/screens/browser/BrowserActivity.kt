/*
 * Shows one url in a web view with a progress bar. onCreate reads the url and back flag from the
 * intent extras and wraps the layout's web view in a controller. It then registers a scheme filter
 * and a load-finished callback, shows the bar and starts loading; onDestroy releases the
 * controller.
 */
package com.belrorix.android.apis.ui.screens.browser

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.databinding.BrowserActivityBinding
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.ui.screens.WebViewFactory
import webbridge.BrowserWrapper

class BrowserActivity : AppCompatActivity() {
    companion object {}


    private lateinit var browser: BrowserWrapper
    private lateinit var arguments: BrowserArguments
    private lateinit var binding: BrowserActivityBinding


    // decides by the url's scheme how the url is handled
    private fun urlBlocker(url: String): Boolean? {
        try {
            val scheme = Uri.parse(url).scheme

            return when (scheme) {
                "https", "http" -> false
                "tel", "file" -> true
                else -> null
            }
        } catch (e: Exception) {
            // ignore
        }
        return false
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(ViewHooks.wrapContext(base))
    }

    /**
     * Called with true before loading starts and with false from the finished-loading callback;
     * GONE removes the bar from layout.
     */
    fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        binding.progressBar.isIndeterminate = loading
    }

    /**
     * When allowBackStack is false, back closes the activity with finish() instead of the default
     * handling.
     */
    override fun onBackPressed() {
        if (arguments.allowBackStack) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BrowserActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.arguments = BrowserArguments.fromBundle(intent?.extras)

        // create controller with webview in it
        this.browser = WebViewFactory.createController(this, binding.webView)

        // set callbacks
        this.browser.callbacks =
            BrowserWrapper.Callbacks(
                shouldOverrideUrl = ::urlBlocker,
                finishedLoadingUrl = {
                    setLoading(false)
                })

        setLoading(true)

        // load the url starting the process
        browser.loadUrl(arguments.uri)
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        // The result of this call is ignored; the returned view always comes from the default
        // inflation.
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun onDestroy() {
        super.onDestroy()
        browser.destroy()
    }
}
