/*
 * Shows one incident in a web page and connects native features to it. onFragmentViewReady reads
 * the incident, org and user ids from the arguments and starts a background prefetch of the
 * incident. It then loads index.html with query parameters, including a JSON "configs" object of
 * permissions and org flags. Lifecycle callbacks register incident-change, video-state and
 * countdown listeners that push updates into the page through invokeJSMethod, and remove them
 * again on pause and on view destruction. NF plugin events from the page drive a form lock: a key
 * is stored, and then a WorkManager job (ReleaseFromLockWorker) releases it later or at once,
 * while a handler timeout returns to the dashboard. A floating PTT button can be dragged, opens
 * the PTT screen on tap, and is shown or hidden by PttButtonShowLogic.
 */
package com.belrorix.android.apis.ui.screens

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.R
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.features.common.newRegisterReceiver
import webbridge.JsCallbackContext
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.jsbridge.plugins.NFPlugin
import com.belrorix.android.apis.jsbridge.plugins.dataclasses.NFPluginParser
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.GeneralData
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar.Event
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar.OnIncidentChangeListener
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PushSupport
import com.belrorix.android.apis.model.storage.SPrefs
import com.belrorix.android.apis.model.systemstate.AutoOnSceneEngine
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.ui.arguments.ScreenArguments
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.legacy.VideoJsState
import com.belrorix.android.apis.utils.locale.Localisation
import com.belrorix.android.apis.utils.threading.JMCoroutines
import animations.playAnimation
import app.appinfo.AppMetadata
import app.barcode.BarcodeScanLauncher
import app.math.distance
import json.JsonObjectBuilder
import ui.clearCache
import app.http.headers.isNotNullOrEmpty
import time.Clock
import ui.units.DensityConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Pair
import kotlin.math.max
import kotlin.math.min
import retrofit2.http.POST
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Path

class ResponderFragment : WebViewFragment() {
    ////////////////////////// region pttButton /////////////////////////////
    private var pttButton: ImageButton? = null
    /**
     * Button size in pixels. ACTION_UP uses it as the largest movement that still counts as a tap.
     * It is 50dp converted once, or 20 if the fragment has no activity when first read.
     */
    private val pttButtonSizeLazy: Int by lazy {
        val activity = getActivity() ?: return@lazy 20
        DensityConverter.convertDpToPx(activity, 50)
    }
    /**
     * Holds the keyboard and permission state that together decide whether the floating button is
     * visible.
     */
    private val pttButtonShowLogic: PttButtonShowLogic = PttButtonShowLogic()
    ////////////////////////// region pttButton /////////////////////////////

    private val resultHandlerLazy: BarcodeScanLauncher by lazy {
        BarcodeScanLauncher()
    }
    /**
     * -1 means no incident. orgId and userId stay 0 when their arguments are missing, and the URL
     * code then falls back to the configuration values.
     */
    private var incidentId: Long = -1
    private var orgId: Long = -1
    private var userId: Long = -1
    /**
     * Push data passed in the arguments. A FLASH_UPDATE type makes the page start on the chat tab.
     */
    private var pnData: PNData? = null
    /**
     * Asset path of the page, used as the encoded path of the URL built in onFragmentViewReady.
     */
    private val indexUrlLazy by lazy {
        resolveAssetPath("responder/main/html/index.html")
    }
    private val incidentChangeHandler = IncidentChangeHandler()
    private val videoStateHandler = VideoStateHandler()
    private val countDownHandlerLazy: CountDownPanicHandler by lazy {
        CountDownPanicHandler.getInstance()
    }
    /**
     * Handle returned by rebind. It is passed back as oldHandle on the next registration and used
     * to remove the consumer. It is empty until the first registration.
     */
    private var countDownHandlerKey: String = ""
    private val permissionResolverLazy: PermissionProfileResolver by lazy { PermissionProfileResolver() }
    /**
     * Set by the LockAcquire event. releaseWithDelay enqueues nothing while this is null or empty.
     */
    private var lockKey: String? = null
    /**
     * Kept so that cancelTimeoutJob can stop the incident prefetch launched in
     * onFragmentViewReady, without this field keeping the finished job reachable.
     */
    private var timeoutJobWeakRef: WeakReference<Job?> = WeakReference(null)
    /**
     * Set by the photo broadcast and by barcode scans, and consumed once by onRefresh to skip the
     * ON_RESUME refresh after returning from those screens.
     */
    private val lockReleased = AtomicBoolean(false)
    /**
     * Set only by timeoutRunnable. onStart leaves the screen when it is true, and onDestroyView
     * then skips the lock release.
     */
    private val timedOut = AtomicBoolean(false)
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the form-lock
     * timeout posted by StartTimer.
     */
    private val timeoutHandler = Handler()
    /**
     * Above 0 only when the fragment is recreated from saved state. onStart then honours a
     * persisted has-timeout flag.
     */
    private var savedTimestamp: Long = -1
    /**
     * Marks the timeout before navigating, so the destroy that follows does not enqueue another
     * release.
     */
    private val timeoutRunnable = Runnable {
        timedOut.set(true)
        navigateToScreen(ScreenNames.DASHBOARD)
    }
    override fun isBackPressedSupport(): Boolean = true
    /**
     * Registered in onStart for SELECT_PHOTO_ACTION. It only flags that the next resume refresh
     * should be skipped.
     */
    private val selectPhotoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            lockReleased.set(true)
        }
    }

    /**
     * Opens the PTT screen for this incident on its incident-type channel.
     */
    private fun navigateToPtt() {
        navigateToScreen(
            ScreenNames.PTT, ScreenArguments.ResponderIncident(
                incidentId, Channel.Type.Incident.value
            )
        )
    }

    /**
     * Asks the page to reload incident data, using the same "---" reason that onRefresh sends when
     * no reason is given.
     */
    fun refreshIncident() {
        invokeJSMethod(
            "RefreshIncident",
            JsonObjectBuilder().putStringOptional("reason", "---").getJson()
        )
    }

    /**
     * Steps run in this order: read the arguments, restart the prefetch, add the PTT overlay if
     * permitted, assemble the config JSON and query string, and finally load the page.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onFragmentViewReady(fragmentView: View) {
        val context = requireActivity()
        val args = arguments ?: Bundle()
        incidentId = args.getLong("IncidentIdExtra", -1)
        orgId = args.getLong("OrgIdExtra")
        userId = args.getLong("UserIdExtra")
        // The nested bundle is parsed twice: once to construct PNData and once by its own
        // fromBundle.
        pnData = args.getBundle("PnData")?.let { pnBundle ->
            PNData(PushSupport.fromBundle(pnBundle)).fromBundle(pnBundle)
        }
        // Cancels any earlier prefetch so repeated calls do not run several loops at once.
        cancelTimeoutJob()
        // Query the incident up to three times until a valid result is cached
        timeoutJobWeakRef = WeakReference(
            JMCoroutines.launch {
                var succeeded = false

                // Only the first attempt passes true as the third argument. After a valid result
                // the remaining iterations do nothing. For example, a valid result on attempt 2
                // means attempt 3 never queries.
                for (i in 1..3) {
                    if (succeeded) continue

                    val m3Incident =
                        Query3CachedFetcher.instance.queryIncidentData(
                            incidentId, Query3CachedFetcher.SettingType.RESPONDER, i == 1
                        )
                    if (m3Incident != null && m3Incident.isValid) {
                        succeeded = true
                    }
                }
            }
        )
        var configs = ConfigurationStore.getInstance()
        val wrb = Uri.Builder().also { it.encodedPath(indexUrlLazy) }

        // Without PTT permission no button is inflated and pttButton stays null, so the later
        // visibility updates do nothing through their safe calls.
        if (pttButtonShowLogic.isAllowedToUsePtt) {
            val pttView = View.inflate(context, R.layout.floating_ptt_mic_layout, null)
            fragmentView.findViewById<FrameLayout>(R.id.webViewFragmentOverlay).addView(pttView)
            pttButton = pttView.findViewById(R.id.responderFloatingPttButton)
            var startTime = 0L
            var startPoint = PointF(-1F, -1F)
            // ACTION_DOWN records the start time and position, ACTION_MOVE keeps the button
            // centred under the finger, and ACTION_UP decides whether the gesture was a tap.
            pttButton?.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startTime = Clock.now()
                        startPoint = PointF(view.x, view.y)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Event coordinates are relative to the button, so subtracting half its
                        // width centres it. For example, x 100, touch at 40 and width 50 give 115,
                        // clamped to lie between 0 and the fragment width minus 50.
                        view.x = (view.x + event.x - view.width / 2f).coerceIn(
                            0f, (fragmentView.width - view.width).toFloat()
                        )
                        view.y = (view.y + event.y - view.height / 2f).coerceIn(
                            0f, (fragmentView.height - view.height).toFloat()
                        )
                    }
                    MotionEvent.ACTION_UP -> {
                        val diffTime = Clock.elapsedSince(startTime)
                        val diffPos = PointF(view.x, view.y).distance(startPoint)

                        // For example, a release after 300 ms with 10 px moved and a 150 px button
                        // size counts as a tap. A 2 s press, or a drag longer than one button
                        // size, does not.
                        if (diffTime < 1_000 && diffPos < pttButtonSizeLazy) {
                            navigateToPtt()
                        }
                    }
                }

                // Returning false does not consume the event, so the button's own touch handling
                // still runs.
                false
            }
        }

        val cfgs = configs.orgConfigs

        // A flag is on only for the exact string "1". A missing key compares as not equal, which
        // means false.
        val isShowAssignedId = cfgs[CommonConsts.OrgConfigs.IS_SHOW_ASSIGNED_ID].equals("1")
        val isFromLockEnabled = cfgs[CommonConsts.OrgConfigs.IS_FORM_LOCK_ENABLED].equals("1")
        // A missing timeout gives 0. A value that is not numeric makes toLong throw here.
        val formLockTimeoutInMin = cfgs[CommonConsts.OrgConfigs.FORM_LOCK_TIMEOUT_IN_MIN]?.toLong() ?: 0L
        val isAutoBackOnDoneStatus = cfgs[CommonConsts.OrgConfigs.RESPONDER_AUTO_BACK_ON_DONE_STATUS].equals("1")

        // This JSON reaches the page as the "configs" query parameter. startTab is "chat" only
        // when opened from a flash-update push, and empty otherwise.
        val jsb = JsonObjectBuilder().putBoolean(
            "incidentOpenedBySelfDispatch", args.getBoolean(
                "incidentOpenedBySelfDispatch", false
            )
        ).putBoolean(
            "isReporterPermission", permissionResolverLazy.isRegularReport()
        )
            .putBoolean(
                "isSupervisorPermission", permissionResolverLazy.isSupervisor()
            ).putBoolean(
                "isResponderPermission", permissionResolverLazy.isResponder
            ).putBoolean(
                "isDisplayVideoButton", configs.orgConfigs.flagCheck(CommonConsts.OrgConfigs.SOS_VIDEO_IS_ENABLED)
            )
            .putStringOptional("enableVideoStreaming", configs.orgConfigs[CommonConsts.OrgConfigs.ENABLE_VIDEO_STREAMING_IN_STATES])
            .putNumber(
                "videoStreamingState",
                VideoJsState.toJsValue(VideoStateStore.getStore().getState())
            )
            .putStringOptional("allowToEditForms", configs.orgConfigs[CommonConsts.OrgConfigs.ALLOW_TO_EDIT_FORMS])
            .putBoolean(
                "isAccessToClosedIncidentsPermission",
                permissionResolverLazy.canViewTabsForClosedIncidents()
            ).putBoolean(
                "isAllowCancelIncidentFromMobilePermission",
                permissionResolverLazy.isAllowCancelIncidentFromMobilePermission()
            )
            .putBoolean(
                "isAllowResponderEditFormIncidentsInAllDoneStatePermission",
                permissionResolverLazy.isAllowResponderEditFormIncidentsInAllDoneStatePermission()
            )
            .putNumber(
                "responderDefaultTabWhenOnScene",
                PermissionProfileResolver.tabToJumpToWhenOnScene()
            )
            .putBoolean(
                "isAllowAccessToIncidentLogPermission",
                permissionResolverLazy.isAllowAccessToIncidentLog()
            )
            .putStringOptional(
                "startTab",
                if (pnData?.updateType == PNData.UpdateType.FLASH_UPDATE) "chat" else ""
            )
            .putNumber(
                "responderDefaultTabWhenAcknowledge",
                PermissionProfileResolver.tabToJumpToWhenAcknowledge()
            )
            .putNumber(
                "mapsProvider", 2
            )
            .putBoolean("isShowAssignedId", isShowAssignedId)
            .putBoolean("isFromLockEnabled", isFromLockEnabled)
            .putNumber(
                "formLockTimeoutInMin", formLockTimeoutInMin
            )
            .putBoolean("isAutoBackOnDoneStatus", isAutoBackOnDoneStatus)

        // A positive argument wins over the configuration. The same org string goes into both the
        // JSON and the query.
        val orgIdStr = if (orgId > 0) orgId.toString() else configs.orgId.toString()
        jsb.putStringOptional("orgId", orgIdStr)
        wrb.appendQueryParameter(
            "userId", if (userId > 0) userId.toString() else configs.userId.toString()
        )
        wrb.appendQueryParameter("orgId", orgIdStr)
        wrb.appendQueryParameter("app_locale", Localisation.localeTag)
        wrb.appendQueryParameter("incidentId", incidentId.toString())
        // The incident id is sent twice, under two parameter names.
        wrb.appendQueryParameter("MissionIdExtra", incidentId.toString())
        wrb.appendQueryParameter("unitSystem", Localisation.unitSystemName)
        wrb.appendQueryParameter("server", configs.serverAuthority)
        wrb.appendQueryParameter(
            "region", configs.generalCfg[GeneralData.Keys.LIVE_CHAT_URL]
        )
        // appendQueryParameter encodes the JSON text, so it survives as a single query value.
        wrb.appendQueryParameter("configs", jsb.toString())

        val url = wrb.build().toString()

        // When loading completes, finishedLoadingUrl runs the PTT and countdown setup.
        loadUrl(url)
    }

    /**
     * PTT visibility and countdown ticks are started only after the page exists to receive them.
     */
    override fun finishedLoadingUrl(url: String) {
        super.finishedLoadingUrl(url)
        pttButtonShowLogic.handlePttButton(incidentId)
        countDownHandlerKey = registerForTicks()
    }

    /**
     * Cancels the prefetch only while it is active. Any exception from the cancellation is
     * swallowed.
     */
    private fun cancelTimeoutJob() {
        try {
            timeoutJobWeakRef.get()?.takeIf { it.isActive }?.cancel()
        } catch (ex: Exception) {
            /* ignore */
        }
    }

    /**
     * Flash-update hints do not reload the page. willReceiveEvent handles those by switching to
     * the Chats tab.
     */
    override fun onRefresh(
        refreshReason: RefreshReason?, refreshHint: RefreshHint?
    ) {
        if (refreshHint is UpdateTypeHint
            && refreshHint.updateType === PNData.UpdateType.FLASH_UPDATE
        ) return

        // compareAndSet clears the flag as it reads it, so exactly one ON_RESUME refresh is
        // skipped after a photo pick or a barcode scan.
        if (refreshReason === RefreshReason.ON_RESUME && lockReleased.compareAndSet(true, false))
            return

        invokeJSMethod(
            "RefreshIncident",
            JsonObjectBuilder().putStringOptional("reason", refreshReason?.name ?: "---").getJson()
        )
        pttButtonShowLogic.handlePttButton(incidentId)
    }

    /**
     * Besides inflating the view, this registers the incident listener, routes NF plugin calls to
     * nfPluginHandler and restores savedTimestamp.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        IncidentChangeRegistrar.register(incidentChangeHandler)

        // If the bridge has no "NF" plugin, or it is not an NFPlugin, page events never reach
        // nfPluginHandler.
        val nfPlugin = bridge?.getPlugin("NF") as? NFPlugin
        nfPlugin?.directListener = ::nfPluginHandler

        savedTimestamp = savedInstanceState?.getLong("timestamp", -1L) ?: -1L

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the on-scene engine a reference to this fragment once the view exists.
        AutoOnSceneEngine.getInstance(requireContext()).responderFragment = this
    }

    /**
     * Listeners are added here and removed in onPause, so page updates arrive only while the
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()

        IncidentChangeRegistrar.register(incidentChangeHandler)
        VideoStateStore.addListener(videoStateHandler)
        // rebind receives the previous handle, so registering again on resume replaces the old
        // consumer.
        countDownHandlerKey = registerForTicks()
    }

    override fun onPause() {
        super.onPause()

        IncidentChangeRegistrar.remove(incidentChangeHandler)
        VideoStateStore.removeListener(videoStateHandler)
        countDownHandlerLazy.removeConsumer(countDownHandlerKey)
    }

    /**
     * Countdown registration is also redone after state restore, and the new handle is stored for
     * later removal.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        countDownHandlerKey = registerForTicks()
    }

    /**
     * Stops the prefetch, the pending timeout and the incident and countdown listeners, then
     * clears the persisted has-timeout flag.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        cancelTimeoutJob()
        timeoutHandler.removeCallbacks(timeoutRunnable)
        IncidentChangeRegistrar.remove(incidentChangeHandler)
        CountDownPanicHandler.getInstance().removeConsumer(countDownHandlerKey)

        requireContext().let { ctx ->
            SPrefs(ctx).set("has-timeout", false)
        }

        // With false as both the expected and the new value, this only tests that timedOut is
        // false and changes nothing. A normal exit releases the lock now, while after a timeout
        // the StartTimer job stays queued.
        if (timedOut.compareAndSet(false, false)) {
            releaseWithDelay("View destroy")
        }
    }

    /**
     * Clears the web cache before the fragment is destroyed. A failure is logged instead of being
     * thrown.
     */
    override fun onDestroy() {
        try {
            requireContext().also { ctx ->
                clearCache(context = ctx)
            }
        } catch (e: Throwable) {
            // crashes? - let's report to firebase

            FirebaseCrashlytics.getInstance().log("Error: legacy ResponderFragment.onDestroy(): ${e.message}")
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * Handles only PNData extras. It returns true and shows the Chats tab only for a flash update
     * to this incident, and every other event returns false.
     */
    override fun willReceiveEvent(eventKind: EventKinds, extraData: Any?): Boolean {
        val pnData = extraData as? PNData ?: return false
        return if (pnData.incidentId == incidentId && pnData.updateType === PNData.UpdateType.FLASH_UPDATE) {
            invokeJSMethod(
                "SwitchToTab", JsonObjectBuilder().putStringOptional(
                    "tabId", "Chats"
                ).getJson()
            )
            true
        } else false
    }

    /**
     * Forwards activity results so the barcode launcher can pick up the results of scans it
     * started.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        resultHandlerLazy.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Leaves for the dashboard if this instance timed out, or if a persisted timeout exists while
     * the fragment is being recreated from saved state. Otherwise it listens for photo selection.
     */
    override fun onStart() {
        super.onStart()

        val sp = SPrefs(requireContext(), "ResponderFragment")
        if (timedOut.get() || (sp.getBoolean("has-timeout", false) && savedTimestamp > 0L)) {
            sp.set("has-timeout", false)
            navigateToScreen(ScreenNames.DASHBOARD)
        } else {
            requireContext().newRegisterReceiver(
                selectPhotoReceiver, IntentFilter("SELECT_PHOTO_ACTION")
            )
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The saved time becomes savedTimestamp in onCreateView after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("timestamp", System.currentTimeMillis())
    }

    /**
     * Returns null and queues nothing without a lock key. Otherwise it queues one network-bound
     * release job, delayed by delay minutes unless delay is null.
     */
    private fun releaseWithDelay(
        reason: String,
        delay: Long? = -1L,
        hasTimeout: Boolean? = false
    ): Operation? {
        if (!TextUtils.isEmpty(lockKey)) {
            // The key and _id both carry the lock key, and the display name is the first and last
            // name joined by a space.
            return ConfigurationStore.getInstance().let { config ->
                Data.Builder().also { data ->
                    data.putString(
                        "lock-data",
                        gson.toJson(
                            ReleaseLockData(
                                ReleaseLockData.Item(
                                    key = lockKey ?: "",
                                    expiration = "3000-04-01T02:58:43.1855622Z",
                                    orgId = config.orgId,
                                    userId = config.userDetails.userId,
                                    userDisplayName = listOf(
                                        config.userDetails.firstName,
                                        config.userDetails.lastName
                                    ).joinToString(" "),
                                    _id = lockKey ?: ""
                                )
                            )
                        )
                    )
                    // The worker copies this flag into preferences only after the release
                    // succeeds.
                    data.putBoolean(
                        "has-timeout",
                        hasTimeout ?: false
                    )
                }.build().let { data ->
                    val workRequestBuilder =
                        OneTimeWorkRequest.Builder(
                            ReleaseFromLockWorker::class.java
                        ).setInputData(data)
                    // The job waits until a network connection is available before it runs.
                    workRequestBuilder.setConstraints(
                        Constraints.Builder().setRequiredNetworkType(
                            NetworkType.CONNECTED
                        ).build()
                    )

                    // StartTimer passes the org timeout, for example 15, which runs the release 15
                    // minutes after enqueueing. The other callers pass the default argument.
                    if (delay != null) {
                        workRequestBuilder.setInitialDelay(
                            delay, TimeUnit.MINUTES
                        )
                    }

                    // Unique work with REPLACE keeps only the newest release request. A
                    // CancelTimer or view-destroy release therefore replaces a pending delayed
                    // one.
                    WorkManager.getInstance(requireContext()).enqueueUniqueWork(
                        "release-lock", ExistingWorkPolicy.REPLACE, workRequestBuilder.build()
                    )
                }
            }
        } else
            return null
    }

    /**
     * Handles reportEvent names case-insensitively and handles scanBarcode. Any other action is
     * ignored.
     */
    private fun nfPluginHandler(
        actions: NFPlugin.NfActions, c: NFPluginParser.Data?, d: JsCallbackContext
    ) {
        if (actions == NFPlugin.NfActions.reportEvent && (c is NFPluginParser.ReportEventData)) {
            // Fades the overlay in over delayMs when it is visible. With alphaInterpolation, a
            // 1000 ms delay stays transparent for 800 ms and reaches full opacity at 1000 ms.
            if (c.name.equals("HideOverlaysFor", true)) {
                c.params.asJsonObject?.also { params ->
                    params.get("delayMs")?.also { delay ->
                        val fragmentDelay = delay.asLong
                        view?.findViewById<FrameLayout>(R.id.webViewFragmentOverlay)?.also {
                            var f: View? = null
                            if (it.visibility == View.VISIBLE) {
                                f = it
                            }
                            if (f != null) {
                                val alpha = AlphaAnimation(0.0f, 1.0f)
                                alpha.interpolator = Interpolator { input ->
                                    alphaInterpolation(
                                        input
                                    )
                                }
                                alpha.duration = fragmentDelay
                                f.startAnimation(alpha)
                            }
                        }
                    }
                }
            } else if (c.name.equals("LockAcquire", true)) {
                // A missing key stores an empty string, which turns releaseWithDelay into a no-op.
                lockKey = c.params.asJsonObject?.get("key")?.asString ?: ""
            } else if (c.name.equals("StartTimer", true)) {
                // The timeout defaults to 60 minutes when unset. A value of 15 schedules the
                // release in 15 minutes and the dashboard return after 15*60*1000 = 900000 ms.
                ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.FORM_LOCK_TIMEOUT_IN_MIN)
                    .let { timeout ->
                        val delay = timeout?.toLong() ?: 60L
                        releaseWithDelay(
                            "StartTimer and release in $delay minutes", delay, true
                        )
                        timeoutHandler.postDelayed(
                            timeoutRunnable, delay * 60 * 1000
                        )
                    }
            } else if (c.name.equals("CancelTimer", true)) {
                // Clears the persisted timeout, replaces the delayed release with an immediate one
                // and drops the pending navigation.
                SPrefs(requireContext()).set("has-timeout", false)
                // Cancel pending release lock request
                releaseWithDelay("CancelTimer and release now")
                timeoutHandler.removeCallbacks(timeoutRunnable)
            }
        } else if (actions == NFPlugin.NfActions.scanBarcode) {
            // The flag is set before scanning so the resume after the scanner does not reload the
            // page. A non-BarcodeFormats argument becomes null, and the callback resolves with a
            // "code" JSON.
            launchUI {
                lockReleased.set(true)
                val jso = c.let { it as? NFPluginParser.BarcodeFormats }
                val barcodeText = resultHandlerLazy.scan(
                    fragment = this@ResponderFragment, barcodeFormats = jso
                )

                d.run {
                    resolve(
                        JsonObjectBuilder("code" to barcodeText).toString()
                    )
                }
            }
        }
    }

    /**
     * Hides or shows the PTT button as the soft keyboard opens or closes.
     */
    override fun onKeyboardChange(isUp: Boolean) {
        pttButtonShowLogic.onKeyboardChanged(isUp)
    }

    /**
     * Always reports the press as handled. With no child fragments it pops this screen. A visible
     * camera child is closed, portrait and the action bar are restored, and an empty Uri is posted
     * as the camera result.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed(): Boolean {
        if (this.childFragmentManager.fragments.isEmpty()) {
            this.parentFragmentManager.popBackStackImmediate()
        } else {
            val cameraFragment = this.childFragmentManager.findFragmentByTag("cameraFragment")
            if (cameraFragment?.isVisible == true) {
                this.childFragmentManager.popBackStackImmediate() // тоесть мы пошли просто назад
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                (activity as AppCompatActivity).supportActionBar?.show()
                requireActivity().supportFragmentManager.setFragmentResult(
                    "cameraResults", bundleOf(
                        "cameraResultUri" to Uri.EMPTY
                    )
                )
            }
        }
        return true
    }

    /**
     * Status and event type alone decide the reaction, and the incidentId argument is not read. A
     * finished status sends a zero, inactive countdown, and native change or close events refresh
     * the page.
     */
    private inner class IncidentChangeHandler : OnIncidentChangeListener {
        override fun onIncidentChange(eventType: Event, incidentId: Long, statusId: Int) {
            if (statusId == CommonConsts.StatusesInServer.FINISHED_EVENT) onCountdownTick(this@ResponderFragment.incidentId, 0, false)

            if (eventType == Event.NATIVE_INCIDENT_CHANGE || eventType == Event.NATIVE_INCIDENT_CLOSE) {
                onRefresh(RefreshReason.PUSH_NOTIFICATION)
            }
        }
    }

    /**
     * requireActivity throws if the fragment is detached. Callers store the returned handle in
     * countDownHandlerKey.
     */
    private fun registerForTicks(): String {
        return countDownHandlerLazy.rebind(
            activity = this.requireActivity(), onTick = this::onCountdownTick, oldHandle = countDownHandlerKey
        )
    }

    /**
     * IncidentId is added only for an active countdown of this incident. For example, an active
     * tick for another incident sends just Countdown and IsActive. Errors while building are
     * ignored and the tick is still sent.
     */
    private fun onCountdownTick(incidentId: Long, remains: Long, active: Boolean) {
        val jsb = JsonObjectBuilder()
        try {
            jsb.putNumber("Countdown", remains)
            jsb.putBoolean("IsActive", active)

            if (active) {
                if (incidentId == this.incidentId)
                    jsb.putNumber("IncidentId", incidentId)
            }
        } catch (ignore: Exception) {
            /* ignore */
        }

        invokeJSMethod("CountdownSosTick", jsb.getJson())
    }

    /**
     * Forwards each video state change to the page, converted with the same mapping used for the
     * initial config.
     */
    private inner class VideoStateHandler : VideoStateStore.VideoStateListener {
        override fun onStateChange(state: VideoState) {
            invokeJSMethod(
                "adjustVideoButtonStatus",
                JsonObjectBuilder().putNumber(
                    "videoStreamingState",
                    VideoJsState.toJsValue(state)
                ).getJson()
            )
        }
    }

    /**
     * The button is visible only when the last computed permission is true and the keyboard is
     * hidden.
     */
    private inner class PttButtonShowLogic {
        private var keyboardShown = false
        private var pttAllowed = false

        fun handlePttButton(
            incidentId: Long, targetTypeArg: Int? = null
        ) {
            // Runs on the UI, but evaluates visibility on Dispatchers.Default because it reads
            // incident data. The conceal_ptt_incident metadata hides the button before any check.
            launchUI {
                val context = activity ?: return@launchUI

                if (AppMetadata(context).getMetaBoolean("conceal_ptt_incident")) {
                    pttButton?.visibility = View.GONE
                    return@launchUI
                }

                withContext(Dispatchers.Default) {
                    isPttVisible(incidentId, targetTypeArg)
                }?.also { isVisibleAsJsonTxt ->
                    setPttAllowed(isVisibleAsJsonTxt)
                    animatePttButton(pttAllowed && !keyboardShown)

                    pttButton?.visibility = if (pttAllowed && !keyboardShown) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        /**
         * Reads the cached incident with the third argument false, unlike the first prefetch
         * attempt. Missing data hides the button.
         */
        private fun isPttVisible(incidentId: Long, targetTypeArg: Int? = null): Boolean? {
            if (!isAllowedToUsePtt) return false

            val data = Query3CachedFetcher.instance.queryIncidentData(
                incidentId, Query3CachedFetcher.SettingType.RESPONDER, false
            ) ?: return false

            val targetType = targetTypeArg
                ?: data.userInIncidentFor(userId)?.userStatus

            // Invalid, all-done or closed incidents always hide the button before permissions are
            // checked. Because canUsePttAsResponder() returns true, every other valid incident
            // shows it once isAllowedToUsePtt passes.
            return when {
                !data.isValid -> false

                data.isAllDone || data.isClosed -> false

                permissionResolverLazy.isSupervisor() && canUsePttInIncident() -> true

                permissionResolverLazy.isSupervisor() && data.pttChannelId.isNotNullOrEmpty() -> true

                canUsePttAsResponder() -> true

                else -> false
            }
        }

        private fun canUsePttInIncident(): Boolean {
            return true
        }

        private fun canUsePttAsResponder() = true

        /**
         * Re-read on every access. It gates both the creation of the button and isPttVisible.
         */
        val isAllowedToUsePtt: Boolean
            get() = permissionResolverLazy.isAllowedToUsePtt()

        fun setPttAllowed(a: Boolean) {
            this.pttAllowed = a
        }

        // Анимация для появления/скрытия кнопки
        private fun animatePttButton(visible: Boolean) {
            // Fades from the current alpha to 1 or 0, and sets the final visibility when the
            // animation callback runs.
            val targetAlpha = if (visible) 1f else 0f
            val targetVisibility = if (visible) View.VISIBLE else View.GONE

            val info = Pair(targetAlpha, targetVisibility)

            playAnimation(
                AlphaAnimation(
                    pttButton?.alpha ?: 0f,
                    info.first,
                ), pttButton
            ) { o ->
                applyVisibility(info, o)
            }
        }

        private fun applyVisibility(
            info: Pair<Float, Int>, o: View
        ) {
            o.visibility = info.second
        }

        /**
         * Reuses the last computed pttAllowed instead of querying the incident again.
         */
        fun onKeyboardChanged(b: Boolean) {
            val isShown = b
            keyboardShown = isShown
            animatePttButton(pttAllowed && !keyboardShown)
        }
    }

    /**
     * Clamps (p - 0.8) * 5 to the range 0..1. For example, p = 0.5 gives 0, p = 0.9 gives 0.5 and
     * p = 1 gives 1.
     */
    private fun alphaInterpolation(p: Float): Float {
        return min(max((p - 0.8f) * 5f, 0.0f), 1f);
    }

    /**
     * Both {org} segments in the path are filled from the single orgId argument.
     */
    interface ReleaseLockApi {
        @POST("Locker/Release/json/{org}/{org}")
        suspend fun releaseLock(
            @Header("Authorization") authorization: String,
            @Path("org") orgId: Long,
            @Body body: ReleaseLockData,
        ): Response<Any>
    }

    /**
     * A nested class, not inner, with the (Context, WorkerParameters) constructor that
     * WorkManager's default factory needs to create it by class name.
     */
    class ReleaseFromLockWorker(
        private val appContext: Context, workerParams: WorkerParameters
    ) : CoroutineWorker(appContext, workerParams) {
        /**
         * Returns failure on a non-2xx response or an IOException, which ends the work without
         * retry. Only after a successful release does it persist has-timeout for onStart to act
         * on.
         */
        override suspend fun doWork(): ListenableWorker.Result {
            val releaseLockData: ReleaseLockData = gson.fromJson(
                inputData.getString("lock-data"), ReleaseLockData::class.java
            )
            try {
                val response = releaseApi.releaseLock(
                    HttpTransceiver.authorizationAttributes, ConfigurationStore.getInstance().orgId, releaseLockData
                )
                if (!response.isSuccessful) {
                    return ListenableWorker.Result.failure()
                }
            } catch (ex: IOException) {
                return ListenableWorker.Result.failure()
            }
            try {
                val hasTimeout = inputData.getBoolean("has-timeout", false)
                if (hasTimeout) {
                    SPrefs(appContext).set("has-timeout", true)
                }
            } catch (ex: IOException) {
                return ListenableWorker.Result.failure()
            }
            return ListenableWorker.Result.success()
        }

        /**
         * Retrofit requires a base URL ending in "/", so one is appended to the composed server
         * URL. Gson is lenient when reading responses.
         */
        private val releaseApi by lazy {
            Retrofit.Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder().setLenient().create()
                    )
                )
                .baseUrl(
                    "${
                        UriComposer().composeUrl() + '/'
                    }"
                )
                .build()
                .create(ReleaseLockApi::class.java)
        }
    }

    /**
     * The SerializedName values fix the JSON field names sent in the request body, and the fields
     * are private because only Gson reads them.
     */
    data class ReleaseLockData(
        @SerializedName("Item") private val item: Item,
    ) {
        data class Item(
            @SerializedName("_id") private val _id: String,
            @SerializedName("Expiration") private val expiration: String,
            @SerializedName("OrganizationId") private val orgId: Long,
            @SerializedName("UserId") private val userId: Long,
            @SerializedName("UserDisplayName") private val userDisplayName: String,
            @SerializedName("Key") private val key: String,
        )
    }

    companion object {
        /**
         * Shared by the fragment, which writes the work input, and the worker, which reads it
         * back.
         */
        private val gson: Gson by lazy { Gson() }
    }
}
