/*
 * Hosts the journal web page in a WebView and keeps it in step with native state.
 * onFragmentViewReady loads the index page with user, organisation, locale and server details plus
 * a JSON block of permission and configuration flags, then registers a shutdown condition. While
 * the fragment is resumed, incident changes refresh the page, video state changes call a page
 * function and countdown ticks are pushed to the page. onPause detaches these listeners, and
 * onDestroyView removes the shutdown subscription and the countdown consumer.
 */
package com.belrorix.android.apis.ui.screens

import android.net.Uri
import android.view.View
import app.shutdown.ShutdownHandler
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.utils.legacy.VideoJsState
import com.belrorix.android.apis.utils.locale.Localisation
import json.JsonObjectBuilder

//
// Hosting of WebView for Journal
//

class JournalFragment: WebViewFragment() {

    private inner class IncidentListener: IncidentChangeRegistrar.OnIncidentChangeListener {
        /**
         * Every incident event refreshes the whole page, whatever its type, id or status.
         */
        override fun onIncidentChange(eventType: IncidentChangeRegistrar.Event, incidentId: Long, statusId: Int) {
            onRefresh(null)
        }
    }

    private inner class VideoStateObserver: VideoStateStore.VideoStateListener {
        override fun onStateChange(state: VideoState) {
            // The page receives the state as the number that VideoJsState produces.
            var jsonBuilder = JsonObjectBuilder().putNumber("videoStreamingState", VideoJsState.toJsValue(state))
            invokeJSMethod("adjustVideoButtonStatus", jsonBuilder.getJson())

        }
    }

    // Journal index URL
    private val indexUrl: String by lazy {
        // Resolved on first use, which happens in onFragmentViewReady.
        resolveAssetPath("Journal/index.html")
    }

    private val incidentListener = IncidentListener()
    private val videoListener = VideoStateObserver()
    /**
     * Handle from the countdown handler. It is empty until the first bind, is passed back on each
     * rebind and is used to remove the consumer.
     */
    private var countdownId = ""
    private val countdownHandler: CountDownPanicHandler by lazy { CountDownPanicHandler.getInstance() }

    // Id of the registered shutdown condition
    private var subscription = ""

    /// Constructs content by loading the index page
    override fun onFragmentViewReady(fragmentView: View) {
        // Also bound in onResume; rebind receives the current id each time.
        startCountdown()

        val cfg = ConfigurationStore.getInstance()
        val uri = Uri.Builder()
        uri.encodedPath(indexUrl)

        val perms = PermissionProfileResolver()

        val orgConfigs = cfg.orgConfigs
        // Only the exact string "1" enables this; a missing value or any other text gives false.
        val isEnabled = orgConfigs.get(CommonConsts.OrgConfigs.IS_SHOW_ASSIGNED_ID) == "1"

        val result = JsonObjectBuilder()
                .putBoolean("isReporterPermission", perms.isRegularReport())
                .putBoolean("isSupervisorPermission", perms.isSupervisor())
                .putBoolean("isResponderPermission", perms.isResponder)
                .putBoolean("isDisplayVideoButton",
                        orgConfigs.flagCheck(CommonConsts.OrgConfigs.SOS_VIDEO_IS_ENABLED))
                .putStringOptional("enableVideoStreaming", cfg.orgConfigs.get(CommonConsts.OrgConfigs.ENABLE_VIDEO_STREAMING_IN_STATES))
                .putNumber("videoStreamingState", VideoJsState.toJsValue(VideoStateStore.getStore().getState()))
                .putStringOptional("allowToEditForms", orgConfigs.get(CommonConsts.OrgConfigs.ALLOW_TO_EDIT_FORMS))
                .putBoolean("isAccessToClosedIncidentsPermission", perms.canViewTabsForClosedIncidents())
                .putBoolean("isAllowCancelIncidentFromMobilePermission",
                        perms.isAllowCancelIncidentFromMobilePermission())
                .putBoolean("canViewClosedIncidentsPermission",
                        perms.isAllowedToViewClosedIncidents())
                .putBoolean("isAllowResponderEditFormIncidentsInAllDoneStatePermission",
                        perms.isAllowResponderEditFormIncidentsInAllDoneStatePermission())
                .putBoolean("isAllowAccessToIncidentLogPermission",
                        perms.isAllowAccessToIncidentLog())
                .putBoolean("isShowAssignedId", isEnabled)

        uri.appendQueryParameter("userId", cfg.userId.toString())
        uri.appendQueryParameter("orgId", cfg.orgId.toString())
        uri.appendQueryParameter("app_locale", Localisation.localeTag)
        uri.appendQueryParameter("unitSystem", Localisation.unitSystemName)
        uri.appendQueryParameter("server", cfg.serverAuthority)
        uri.appendQueryParameter("region", cfg.serverDetails.serverName)
        // The whole flag object goes in as one JSON string in the configs parameter, which
        // appendQueryParameter encodes.
        uri.appendQueryParameter("configs", result.toString())

        loadUrl(uri.build().toString())

        // The condition ignores its argument and returns true when the fragment is not on top, not
        // in the hierarchy or not active. The returned id is kept for removal in onDestroyView.
        subscription = ShutdownHandler.instance.addSubscriber {
            circumstances ->
            !isOnTop() || !isInHierarchy() || !isActive
        }
    }

    /**
     * Reason and hint are ignored; each refresh asks the page to reload both its journal and its
     * incident view.
     */
    override fun onRefresh(reason: WebViewFragment.RefreshReason?, hint: WebViewFragment.RefreshHint?) {
        invokeJSMethod("RefreshJournal", null)
        invokeJSMethod("RefreshIncident", null)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        ShutdownHandler.instance.removeSubscriber(subscription)

        val handler = CountDownPanicHandler.getInstance()
        handler.removeConsumer(countdownId)
    }

    override fun onPause() {
        super.onPause()

        // Listeners are detached while paused, so no page calls come from them until onResume
        // attaches them again.
        IncidentChangeRegistrar.remove(incidentListener)
        VideoStateStore.removeListener(videoListener)
        countdownHandler.removeConsumer(countdownId)
    }

    override fun onResume() {
        super.onResume()

        IncidentChangeRegistrar.register(incidentListener)
        VideoStateStore.addListener(videoListener)

        startCountdown()
    }

    private fun startCountdown() {
        val handler = countdownHandler

        val callable: (Long, Long, Boolean) -> Unit = {
            timestamp, countdown, isActive -> onCountdownTick(timestamp, countdown, isActive)
        }

        // Without an attached activity, no binding is made and countdownId keeps its old value.
        val activity = activity ?: return

        countdownId = handler.rebind(activity, callable, countdownId)
    }

    private fun onCountdownTick(timestamp: Long, countdown: Long, isActive: Boolean) {
        // The timestamp is dropped. For example, 5 remaining while active sends Countdown 5 and
        // IsActive true.
        val json = JsonObjectBuilder().putNumber("Countdown", countdown).putBoolean("IsActive", isActive)
        invokeJSMethod("CountdownSosTick", json.getJson())
    }
}
