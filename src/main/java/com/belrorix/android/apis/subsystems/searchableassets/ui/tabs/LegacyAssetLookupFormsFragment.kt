/*
 * Shows an asset lookup form in a WebView, or a "no form" label when the asset has no template.
 * onViewCreated reads the lookup arguments and gets details either by observing the parent's view
 * model (Item source) or from arguments and saved state (Details, NearBy), then hands them to
 * bindDetails. bindDetails stores the item in AssetLookupModel and, for a positive templateId,
 * creates the browser bridge and plugin manager once and loads the index page unless state is
 * being restored. That single bridge is then shared by onResume's queued JavaScript calls, state
 * save and restore, and onDestroyView, which detaches its callbacks and destroys it.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.WebViewFactory
import com.belrorix.android.apis.utils.threading.JobManager
import ui.units.ActivityHelper
import strings.getLocalizedString
import org.json.JSONObject
import webbridge.BrowserWrapper
import webbridge.PluginManager

class LegacyAssetLookupFormsFragment : CustomArgsFragment(), AssetLookupArguments {

    /**
     * Scoped to the parent fragment through requireParentFragment, so this fragment must be hosted
     * inside another fragment or the first access throws.
     */
    private val viewModelLazy: AssetsViewModel by viewModels(::requireParentFragment)
    private lateinit var webView: WebView
    private var progressView: View? = null
    /**
     * Stays null until bindDetails meets a form with a template, and is reset in onDestroyView so
     * a recreated view builds a new bridge.
     */
    private var webBridge: BrowserWrapper? = null
    private var nativeBridge: PluginManager? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // With no attached activity no view is created at all.
        val context = activity ?: return null
        val view = inflater.inflate(R.layout.asset_lookup_forms_fragment, container, false)
                ?: return null
        webView = view.findViewById(R.id.assetLookupFormWebView)
        progressView = view.findViewById(R.id.fragmentWebViewProgress)

        ActivityHelper.hideKeyboard(context)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityHelper.hideKeyboard(activity)
        // Callbacks are cleared before destroy so hideProgress is not invoked on a view that is
        // going away.
        webBridge?.apply {
            callbacks = null
            destroy()
        }
        webBridge = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; it does nothing until the bridge exists, because queueJsCall
        // checks webBridge only when the posted job runs.
        refreshIncident()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        webBridge?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Made visible here and hidden by hideProgress once a page finishes loading, or directly
        // in the no-template branch of bindDetails.
        progressView?.visibility = View.VISIBLE

        val args = getAssetLookupItem(arguments, savedInstanceState)
        when {
            args == null -> showNoForm()
            // Observed with viewLifecycleOwner, so updates stop with the view; each emission
            // re-runs bindDetails, which reuses the existing bridge but loads the index page again
            // whenever savedInstanceState is null.
            args.getAssetSource() == AssetSource.Item ->
                viewModelLazy.getAssetDetailsByAssetId(args).observe(this.viewLifecycleOwner) {
                    onDetailsLoaded(savedInstanceState, it)
                }
            // For these sources the details already travel in the arguments or saved state, so no
            // view model lookup is needed.
            args.getAssetSource() == AssetSource.Details || args.getAssetSource() == AssetSource.NearBy -> {
                val detailArgs = getAssetDetailsItem(arguments, savedInstanceState)
                onDetailsLoaded(savedInstanceState, detailArgs)
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        webBridge?.restoreState(savedInstanceState)
    }

    private fun onDetailsLoaded(savedInstanceState: Bundle?, detail: AssetLookupDetailsItem?) {
        if (detail != null) {
            bindDetails(detail, savedInstanceState)
        } else {
            showNoForm()
        }
    }

    /**
     * The url is ignored; the parameter is there only to match the finishedLoadingUrl callback
     * signature.
     */
    private fun hideProgress(url: String) {
        progressView?.visibility = View.GONE
    }

    /**
     * Posted to the main thread and dropped if the activity is gone or finishing or no bridge
     * exists; for RefreshIncident with null data it evaluates try
     * {RxQueue.queue("RefreshIncident", null);} catch (e) {console.log(e);}.
     */
    private fun queueJsCall(fnName: String, data: JSONObject?) {
        JobManager.runMain {
            val activity = activity ?: return@runMain
            if(activity.isFinishing) {
                return@runMain
            }

            webBridge?.let {bridge ->
                val junk = data?.let { "JSON.parse('$it')" } ?: "null"
                val code = "RxQueue.queue(\"$fnName\", $junk);"
                bridge.evaluateJavascript("try {$code} catch (e) {console.log(e);}")
            }
        }
    }

    private fun loadUrl(url: String) {
        webBridge?.loadUrl(url)
    }

    private fun refreshIncident() {
        queueJsCall("RefreshIncident", null)
    }

    private fun loadIndexPage() {
        val path = Uri.Builder().apply {
            encodedPath(resolveAssetPath("form/main/html/index.html"))
        }.build().toString()
        loadUrl(path)
    }

    private fun bindDetails(item: AssetLookupDetailsItem?, savedInstanceState: Bundle?) {
        // Stored before the template check, so the model holds the item even when no form is
        // shown.
        AssetLookupModel.get(requireActivity()).cached = item

        // A null item or a templateId of zero or less takes the no-form branch.
        if ((item?.templateId ?: 0) > 0) {
            webView.visibility = View.VISIBLE
            if (webBridge == null) {
                webBridge = WebViewFactory.createController(requireActivity(), webView).apply {
                    callbacks = BrowserWrapper.Callbacks(finishedLoadingUrl = ::hideProgress)
                }
                // Built from the bridge just assigned above, so the non-null assertion holds.
                nativeBridge = PluginManager(requireActivity(), webBridge!!)
                // A bridge created after onViewStateRestored has run restores the saved state here.
                if (savedInstanceState != null &&
                        viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    webBridge?.restoreState(savedInstanceState)
                }
            }
            // On restore, the page comes back through restoreState, so the index is not reloaded.
            if (savedInstanceState == null) {
                loadIndexPage()
            }
        } else {
            // If the fragment has no view yet, the label is simply not shown.
            webView.visibility = View.GONE
            progressView?.visibility = View.GONE
            view?.run {
                findViewById<TextView>(R.id.fragmentWebViewNothingToShow)?.apply {
                    text = this@LegacyAssetLookupFormsFragment.getLocalizedString(R.string.no_form_for_asset_label)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showNoForm() {
    }

    companion object {
        /**
         * Shared by every instance through the companion object; within this class it is only
         * read, in resolveAssetPath.
         */
        private var mBasePath: String? = null

        // Falls back to the bundled assets when no base path is set
        private fun resolveAssetPath(fileName: String): String {
            return "${mBasePath ?: "file:///android_asset"}/www/$fileName"
        }
    }
}
