/*
 * Hosts a WebView screen, wraps it in a BrowserWrapper and a PluginManager, and gives subclasses
 * hooks for page loads, URL overrides and refreshes. Refresh requests come from push
 * notifications, from unit id changes seen on the user-details event, and from onResume. They are
 * queued, then merged by drainRefreshQueue into single onRefresh calls spaced by MIN_REFRESH_MS.
 * The push and unit listeners live from onCreate to onDestroy, while the controller and bridge
 * exist only between onCreateView and onDestroyView. invokeJSMethod sends JSON to the page by
 * evaluating a call to RxQueue.queue on the main thread.
 */
package com.belrorix.android.apis.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import ui.units.ActivityHelper
import util.drain
import webbridge.BrowserWrapper
import webbridge.PluginManager
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class WebViewFragment : CustomArgsFragment() {
    private var progressBar : ProgressBar? = null
    protected var controller: BrowserWrapper? = null
        private set
    protected var bridge: PluginManager? = null
        private set
    /**
     * Obtained from CallbackRegistry when the fragment is constructed, then cast; pushCallback is
     * registered with it under "GenericPn" in onCreate.
     */
    private val pushRegistrar = CallbackRegistry.instance.register("PushNotificationRegistrar", PushNotificationsRegistrar::class.java) as PushNotificationsRegistrar
    private val pushCallback = PushCallback()
    private val unitChecker = UnitChangeChecker()
    /**
     * Concurrent because requestRefresh can be reached from push and event callbacks; items are
     * consumed only in drainRefreshQueue.
     */
    private val pendingRefreshes  = ConcurrentLinkedQueue<RefreshCauses>()
    private val lastRefreshTime = AtomicLong(-1)
    /**
     * True while a delayed drain is pending, so any number of throttled calls schedule only one
     * retry.
     */
    private val drainScheduled = AtomicBoolean(false)

    /**
     * Priority decides which reason survives when several are queued. PUSH_NOTIFICATION and
     * UNIT_ASSIGNMENT tie at 2, so between them the one queued first wins, because the comparison
     * is strict.
     */
    protected enum class RefreshReason (val priority : Int) {
        PUSH_NOTIFICATION(2),
        ON_RESUME(1),
        UNIT_ASSIGNMENT(2)
    }

    /**
     * Extra detail passed to onRefresh with the reason; when several are queued, only the first
     * one is kept.
     */
    abstract class RefreshHint {
    }

    class UpdateTypeHint(val updateType : PNData.UpdateType) : RefreshHint() {
    }

    class UnitAssignmentHint(private val unitId : Long) : RefreshHint() {
    }

    /**
     * Called from onCreate with the fragment arguments, only when they exist.
     */
    protected fun readArguments(arguments: Bundle) {
        //noop
    }

    /**
     * Set as the page-finished callback in setupView. It hides the progress bar shown there, so an
     * override that skips super leaves the bar visible.
     */
    open fun finishedLoadingUrl(url : String) {
        progressBar?.visibility = View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun findWebView(container : View) : WebView {
        return container.findViewById<WebView>(R.id.fragmentWebView)
    }

    private fun drainRefreshQueue() {
        // The timestamp is replaced only by calls that drain. A throttled call schedules another
        // drain, unless one is already scheduled, once MIN_REFRESH_MS has passed since the
        // previous drain.
        val elapsed = Clock.elapsedSince(lastRefreshTime.get())
        if (elapsed < MIN_REFRESH_MS) {
            if (!drainScheduled.compareAndSet(false, true)) return
            lifecycleScope.launch(Dispatchers.Main) {
                // For example, if the last drain was 300 ms ago, the retry waits 700 ms. It clears
                // the flag before re-entering, so a later throttled call can schedule again.
                delay(MIN_REFRESH_MS - elapsed)
                drainScheduled.set(false)
                // When the fragment is not active, the retry is skipped and queued items wait for
                // the next drain.
                if (this@WebViewFragment.isActive)
                    drainRefreshQueue()
            }
            return
        }
        lastRefreshTime.set(Clock.now())
        var cause : RefreshReason? = null
        var hint : RefreshHint? = null
        // Keep the highest-priority reason and the first hint that was queued
        pendingRefreshes.drain { item ->
            if ((cause?.priority ?: -1) < item.reason.priority) {
                cause = item.reason
            }
            hint = hint ?: item.hint
        }
        // onRefresh runs only when at least one item was taken. For example, a queue of
        // [ON_RESUME, PUSH_NOTIFICATION with an UpdateTypeHint] yields PUSH_NOTIFICATION with that
        // hint, because ON_RESUME queued no hint.
        cause?.also { onRefresh(it, hint) }
    }

    /**
     * Queue entry pairing a reason with its optional hint. Equality compares both, and hints
     * compare by identity, since RefreshHint and its subclasses do not override equals.
     */
    private class RefreshCauses(val reason: RefreshReason, val hint : RefreshHint? = null) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RefreshCauses) return false

            if (reason != other.reason) return false
            if (hint != other.hint) return false

            return true
        }

        override fun hashCode(): Int {
            var result = reason.hashCode()
            result = 31 * result + (hint?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "RefreshCauses(reason=$reason, hint=$hint)"
        }
    }

    /**
     * Queues first and drains only while isActive; otherwise the entry waits for the drain in
     * onResume.
     */
    private fun requestRefresh(reason: RefreshReason, hint : RefreshHint? = null) {
        pendingRefreshes.add(RefreshCauses(reason, hint))
        if (isActive)
            drainRefreshQueue()
    }

    /**
     * Clears the WebView cache and history whenever the stored version differs from cv, then
     * records cv so later views skip the clearing. A missing value reads as 0.
     */
    private  fun clearCacheOnVersionChange(container: WebView) {
        val context = requireContext()
        val sp = SPrefs(context, "WebViewFragment")
        val cv = 600303008
        if (sp.getInt("lastVersion", 0) != cv) {
            sp.set("lastVersion", cv)
            container.clearCache(true)
            container.clearHistory()
        }
    }

    /**
     * When not attached to an activity, nothing is wired and controller and bridge stay null, so
     * loadUrl, back and invokeJSMethod then do nothing.
     */
    private fun setupView(container : View, savedInstanceState : Bundle?) {
        val context = activity ?: return
        val webView = findWebView(container)
        clearCacheOnVersionChange(webView)
        WebViewFactory.createController(context, webView).also {
            controller = it
            progressBar = container.findViewById(R.id.fragmentWebViewProgress)
            progressBar?.visibility = View.VISIBLE
            it.callbacks = BrowserWrapper.Callbacks(this::shouldOverrideUrl, this::finishedLoadingUrl)
            bridge = PluginManager(context, it)
            // Runs only for a fresh view; with saved state, the page comes back through
            // restoreState in onViewStateRestored.
            if (savedInstanceState == null)
                onFragmentViewReady(container)
        }
    }


    open protected fun onFragmentViewReady(fragmentView : View) {

    }

    /**
     * Called from drainRefreshQueue with the winning reason, which is never null there, and the
     * first queued hint.
     */
    open protected fun onRefresh(reason : RefreshReason?, hint : RefreshHint? = null) {

    }

    private inner class PushCallback : PushNotificationCallback {
        /**
         * Generic payloads do not cause a refresh.
         */
        override fun onPush(context: Context, pnGenPayload: PNGenPayload) {

        }

        /**
         * Only MISSION_DETAILS_UPDATE pushes carry an UpdateTypeHint; all other codes request a
         * refresh with no hint.
         */
        override fun onPush(context: Context, mmisCode: Int, pnData: PNData) {
            if (mmisCode == CommonConsts.MmisCodes.MISSION_DETAILS_UPDATE)
                requestRefresh(RefreshReason.PUSH_NOTIFICATION, UpdateTypeHint(pnData.updateType))
            else
                requestRefresh(RefreshReason.PUSH_NOTIFICATION)
        }

    }

    /**
     * Reduces user details to the unit id, so only a unit change counts as different.
     */
    private class ComparedUserDetailsData(val unitId: Long) {
        constructor(userDetails : UserDetails) : this(userDetails.unitId) {

        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ComparedUserDetailsData) return false

            return unitId == other.unitId
        }

        override fun hashCode(): Int {
            return unitId.hashCode()
        }

        override fun toString(): String {
            return "ComparedUserDetailsData(unitId=$unitId)"
        }
    }

    private inner class UnitChangeChecker : Runnable {
        /**
         * Baseline taken at construction; each run replaces it, so one unit change produces one
         * refresh request.
         */
        private var lastDetails = ComparedUserDetailsData(ConfigurationStore.getInstance().userDetails)

        override fun run() {
            val newDetails = ComparedUserDetailsData(ConfigurationStore.getInstance().userDetails)
            // For example, a change from unit 5 to unit 7 queues UNIT_ASSIGNMENT with hint 7, and
            // a later event that keeps unit 7 queues nothing.
            if (newDetails.unitId != lastDetails.unitId)
                requestRefresh(RefreshReason.UNIT_ASSIGNMENT, UnitAssignmentHint(newDetails.unitId))
            lastDetails = newDetails
        }

    }

    protected fun loadUrl(uri: String) {
        controller?.loadUrl(uri)
    }

    protected fun resolveAssetPath(relPath : String) : String {
        return "${assetBaseUrl ?: "file:///android_asset"}/www/${relPath}"
    }

    /**
     * Passed to BrowserWrapper.Callbacks in setupView; the default returns null for every URL.
     */
    open fun shouldOverrideUrl(url: String) : Boolean? {
        return null
    }

    /**
     * Reports the back press as handled only when a controller exists and its goBack returns true.
     */
    override fun back(): Boolean {
        return controller?.goBack() == true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            readArguments(this)
        }
        // Registered here and removed in onDestroy, so these listeners span the fragment's whole
        // lifetime, not each view's.
        pushRegistrar.register("GenericPn", pushCallback)
        ConfigurationStore.getInstance().registrar.register("UserDetailsChangedEvent", unitChecker)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Paired with releaseScreen in onDestroyView.
        ActivityHelper.keepScreenOn(activity)
        return inflater.inflate(R.layout.webview_fragment_layout, container, false).also {
            setupView(it, savedInstanceState)
        }
    }

    protected fun invokeJSMethod(methodKind: String, json: JSONObject?) {
        // Launched on the main thread, so callers on any thread are fine. The call is dropped when
        // there is no activity or controller, or the activity is finishing.
        lifecycleScope.launch(Dispatchers.Main) {
            val activity = activity ?: return@launch
            val controller = controller ?: return@launch
            if (activity.isFinishing) {
                return@launch
            }
            // The JSON text is passed as an escaped JS string literal
            val jsVar = json?.let { "JSON.parse(${JSONObject.quote(it.toString())})"} ?: "null"
            // For example, methodKind "update" with {"a":1} produces RxQueue.queue("update",
            // JSON.parse("{\"a\":1}")).
            val str = "RxQueue.queue(\"${methodKind}\", ${jsVar});"
            // The try/catch logs a script error to the page console instead of letting it
            // propagate.
            val action = "try {" +
                    str +
                    "} catch (e) {console.log(e);}"

            controller.evaluateJavascript(action)
        }
    }

    override fun onDestroy() {
        ConfigurationStore.getInstance().registrar.unregister("UserDetailsChangedEvent", unitChecker)
        pushRegistrar.unregister("GenericPn", pushCallback)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ActivityHelper.releaseScreen(activity)
        // The bridge is cleared before the controller is destroyed. Both are set to null so that
        // calls made after the view is gone do nothing.
        bridge?.clear()
        bridge = null
        controller?.destroy()
        controller = null
    }

    override fun onResume() {
        super.onResume()
        // requestRefresh drains only while isActive, so the explicit drain makes sure ON_RESUME is
        // handled. If the first drain already ran, this call is throttled into one delayed retry
        // over an empty queue.
        requestRefresh(RefreshReason.ON_RESUME)
        drainRefreshQueue()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Runs before super, so the WebView state goes into the same outState.
        controller?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        controller?.restoreState(savedInstanceState)
    }


    companion object {
        private var assetBaseUrl : String? = null

        //This controls the speed under which consecutive refreshes are allowed
        private const val MIN_REFRESH_MS = 1000L
    }
}
