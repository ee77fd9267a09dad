/*
 * Shows a license agreement page in a WebView and records whether the user accepts it. onCreate
 * sets a WebViewClient that disables the accept and reject buttons while a page loads and sends
 * every link through handleUrl. It then builds the agreement URL from configuration and locale and
 * loads it through the BrowserWrapper. handleUrl and onBackPressed share navigationDepth, so back
 * presses step through in-page navigation before leaving the screen. onAccept stores acceptance
 * and opens the disclosure screen with the original launch extras, while onDecline stores refusal,
 * logs out and returns to the splash screen.
 */
package com.belrorix.android.apis.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.utils.locale.Localisation
import strings.ResourceStrings
import webbridge.BrowserWrapper

class EulaActivity : AppCompatActivity() {

    /**
     * Created in onCreate around the page view, used for the first load and destroyed in
     * onDestroy.
     */
    private var jsBridge: BrowserWrapper? = null
    /**
     * Launch extras taken from the starting intent and forwarded to the next screen on acceptance.
     */
    private var intentExtras: Bundle? = null
    private lateinit var eulaURL: String

    /**
     * Starts at -1 and rises by one for each link handleUrl loads in place; after two followed
     * links it is 1, so one back press goes back in the view and the next leaves the screen.
     */
    private var navigationDepth = -1

    /**
     * Dial links open the dialer, mail links open a viewing app, and anything else loads in the
     * same view. Every branch returns true.
     */
    private fun handleUrl(view: WebView, url: String): Boolean {
        if (url.startsWith("tel:")) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
            return true
        }

        // Matched anywhere in the URL, not only as the scheme prefix.
        if (url.contains("mailto:")) {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }

        view.loadUrl(url)
        navigationDepth++
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)

        val brandConfig = "com.belrorix.android.apis"
        if (brandConfig.startsWith("com.belrorix.android.apis")) {
            findViewById<ImageView>(R.id.eulaImageView).setBackgroundColor(getColor(R.color.brandingColor))
        }

        // Kept so onAccept can pass the same extras on.
        intentExtras = IntentFactory.extractLaunchBundle(intent)
        val webView = findViewById<WebView>(R.id.eulaWebView)

        // A missing extras bundle or key leaves the buttons visible.
        val hideButtonsFlag = intent.extras?.getBoolean("dontShowButtonsProp", false) ?: false
        findViewById<View>(R.id.buttonsLayout).visibility = if (hideButtonsFlag) View.GONE else View.VISIBLE

        jsBridge = WebViewFactory.createController(this, webView)
        val loadingIndicator = findViewById<ProgressBar>(R.id.disclaimer_progressBar)
        val acceptBtn = findViewById<Button>(R.id.eulaAccept)
        val rejectBtn = findViewById<Button>(R.id.eulaReject)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Buttons stay disabled from each page start until it finishes, so the choice
                // can't be made before the text has loaded.
                loadingIndicator.visibility = View.INVISIBLE
                acceptBtn.isEnabled = true
                rejectBtn.isEnabled = true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadingIndicator.visibility = View.VISIBLE
                acceptBtn.isEnabled = false
                rejectBtn.isEnabled = false
            }

            // Certificate errors are handled by the platform default, which cancels the load
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }

            // Returning true stops the view's own load, because handleUrl has already dispatched
            // or loaded the URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                handleUrl(view, url)
                return true
            }
        }

        val config = ConfigurationStore.getInstance()
        val configLink = CommonConsts.CommonUrls.DISCLAIMER_URL
        // The disclaimer constant is a format string filled, in order, with the server authority,
        // the organisation id and the locale tag.
        eulaURL = String.format(configLink, config.serverAuthority, config.orgId, Localisation.localeTag)

        val legalText = findViewById<TextView>(R.id.viewPrivacyPolicyTextView)
        legalText.text = ResourceStrings.format(this, R.string.viewPrivacyPolicy, ViewHooks.getText(this, R.string.app_name))
        // Tapping the text opens the same agreement URL in an external viewer rather than in this
        // screen.
        legalText.setOnClickListener {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(eulaURL)
            }.also { startActivity(it) }
        }
        legalText.setLinkTextColor(Color.BLUE)
        legalText.setLinksClickable(true)
        legalText.movementMethod = LinkMovementMethod.getInstance()

        // Loading starts only after the client and views are set up.
        jsBridge?.loadUrl(eulaURL)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ViewHooks.getMenuInflater(this).inflate(R.menu.menu_eula, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.itemId
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.eulaWebView)
        // Steps back in the view only for pages reached through handleUrl; otherwise the default
        // back behaviour closes the screen.
        if (webView.canGoBack() && navigationDepth > 0) {
            webView.goBack()
            navigationDepth--
        } else {
            super.onBackPressed()
        }
    }

    fun onAccept(view: View) {
        // Written before leaving, so later launches can read the user's choice.
        Prefs.write(this, "UserAcceptedEula", true)
        // With single top, an existing disclosure screen already at the top is reused.
        val nextIntent = IntentFactory.createUserDataDisclosureIntent(this)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(IntentFactory.attachLaunchBundle(nextIntent, intentExtras))
        finish()
    }

    fun onDecline(view: View) {
        Prefs.write(this, "UserAcceptedEula", false)
        // Logs out with a reason text before the splash screen starts and this screen closes.
        LifeCycleShell.getInstance().logout(this, false, "EULA denied")
        Navigators.startSplashActivity(this)
        finish()
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun attachBaseContext(newBase: Context) {
        // ViewHooks wraps the base context before the activity uses it.
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The wrapper is destroyed after the activity's own teardown.
        jsBridge?.destroy()
    }
}
