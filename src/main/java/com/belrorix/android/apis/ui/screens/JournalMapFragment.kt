/*
 * Hosts the supervisor map page in a WebView. onFragmentViewReady collects permission flags and
 * organisation settings into a JSON object. It adds that object, together with user, organisation,
 * locale, unit system and server, to the page URL as query parameters and loads the page. A
 * refresh asks the page to reload its journal.
 */
package com.belrorix.android.apis.ui.screens

import android.net.Uri
import android.view.View
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.utils.locale.Localisation
import json.JsonObjectBuilder

class JournalMapFragment: WebViewFragment() {

    /**
     * Resolved when the fragment object is created, not when its view is ready.
     */
    private val supervisorUrl: String = resolveAssetPath("supervisor/supervisor.html")

    override fun onFragmentViewReady(fragmentView: View) {
        val cfg = ConfigurationStore.getInstance()
        // Only the exact value "1" shows the video button.
        val isEnabled = cfg.orgConfigs.get(CommonConsts.OrgConfigs.SOS_VIDEO_IS_ENABLED) == "1"

        val perms = PermissionProfileResolver()

        val result = JsonObjectBuilder()
            .putBoolean("isReporterPermission", perms.isRegularReport())
            .putBoolean("isViewMessagesPermission", perms.isViewMessagesPermission())
            .putBoolean("isSupervisorPermission", perms.isSupervisor())
            .putBoolean("isResponderPermission", perms.isResponder)
            .putBoolean("isDisplayVideoButton", isEnabled)
            .putNumber("videoStreamingState", VideoStreamingState.STREAMING_INACTIVE.ordinal)
            .putStringOptional("allowToEditForms", cfg.orgConfigs.get(CommonConsts.OrgConfigs.ALLOW_TO_EDIT_FORMS))
            .putStringOptional("enableVideoStreaming", cfg.orgConfigs.get(CommonConsts.OrgConfigs.ENABLE_VIDEO_STREAMING_IN_STATES))
            .getJson()

        val uri = Uri.Builder().encodedPath(supervisorUrl)
        uri.appendQueryParameter("userId", cfg.userId.toString())
            .appendQueryParameter("orgId", cfg.orgId.toString())
            .appendQueryParameter("app_locale", Localisation.localeTag)
            .appendQueryParameter("unitSystem", Localisation.unitSystemName)
            .appendQueryParameter("server", cfg.serverAuthority)
            .appendQueryParameter("region", cfg.serverDetails.serverName)
            .appendQueryParameter("configs", result.toString())

        loadUrl(uri.build().toString())
    }

    override fun onRefresh(reason: WebViewFragment.RefreshReason?, hint: WebViewFragment.RefreshHint?) {
        invokeJSMethod("RefreshJournal", null)
    }

    enum class VideoStreamingState {
        REQUESTING_SESSION_AND_TOKEN,
        INITIALIZING_STREAMING,
        STREAMING_ACTIVE,
        STREAMING_FAILED,
        STREAMING_INACTIVE
    }
}
