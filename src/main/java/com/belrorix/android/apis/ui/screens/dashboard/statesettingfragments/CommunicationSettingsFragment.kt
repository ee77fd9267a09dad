/*
 * Builds a communication status screen of rows (last upload, internet state and, for snap
 * packages, the app version), each filled from a Descriptor of lambdas so it can be redrawn later.
 * createBulk inflates a row, appends it to the parent and wraps it in a Line whose refresh calls
 * setupView; rows are kept in the lines map by LineKind. Rows are redrawn after a successful test
 * send, when a push reaches PNotificationCallback, and on every network up or down event from
 * MusScreensModel. The push test registers the callback, requests a wakeup call and waits up to 20
 * seconds on a CompletableDeferred that the callback completes. onDestroyView cancels that wait
 * and undoes the registrations.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.appinfo.AppInfo
import time.Clock
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.version.repo.VersionRepo
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushNotificationCallback
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsHelper
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsRegistrar
import com.belrorix.android.apis.model.pushnotifications.WakeupCallMessage
import com.belrorix.android.apis.model.pushnotifications.firebase.FirebaseManager
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.coroutines.launchUI
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import strings.localizedString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CommunicationSettingsFragment : MusSubFragment(), KoinComponent {

    private lateinit var model: MusScreensModel
    private var pushWaitJob: CompletableDeferred<Boolean>? = null  // just used as completed flag actually


    /**
     * One Line per LineKind. Replacing an entry drops the old Line but leaves its view in the
     * parent, which is why the version observer removes the old row itself.
     */
    private val lines = EnumMap<LineKind, Line>(LineKind::class.java)


    /**
     * Fetched from CallbackRegistry under "PushNotificationRegistrar" and cast on first use;
     * onDestroyView always touches it, so it is created even if no push test ran.
     */
    private val pushNotificationsRegistrar: PushNotificationsRegistrar by lazy {
        CallbackRegistry.instance
            .register("PushNotificationRegistrar", PushNotificationsRegistrar::class.java)
                as PushNotificationsRegistrar
    }

    /**
     * The WeakReference lets the fragment be collected while the registrar still holds the
     * callback; handlePush then does nothing but unregister.
     */
    private val pushNotificationCallback: PNotificationCallback by lazy {
        PNotificationCallback(WeakReference(this), pushNotificationsRegistrar)
    }

    /**
     * The same instance is registered for both events, so unregister in onDestroyView can match
     * it.
     */
    private val onNetworkChange = OnNetworkChange()

    private val versionRepo: VersionRepo by inject()
    /**
     * Read from the installed package on first use, which needs the fragment attached.
     */
    private val currentVersion by lazy {
        versionRepo.toVersionNumber(
            requireContext().packageManager
                .getPackageInfo(requireContext().packageName, 0).versionName.orEmpty()
        )
    }


    /**
     * NO_WEB gives the Wi-Fi tip and INTERNET_REACHABLE the server-error tip; the other statuses
     * give an empty string, which makes setupView hide the second line.
     */
    private fun communicationTip() =
        when (CommunicationMonitor.status) {
            ConnectivityStatus.NO_WEB -> str(R.string.enableWifi)
            ConnectivityStatus.INTERNET_REACHABLE -> str(R.string.serverErrorConnectionTip)
            ConnectivityStatus.SERVER_REACHABLE -> ""
            ConnectivityStatus.UNKNOWN -> ""
        }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an activity no view is built and model stays uninitialized, which onDestroyView
        // checks before unregistering.
        val activity = activity ?: return null

        val layout = inflater.inflate(R.layout.communication_settings_layout, container, false)
        val parent = layout as ViewGroup

        // Creating all the bags and inflating them

        lines[LineKind.UPLOAD] = createBulk(inflater, parent, Descriptor(
            { str(R.string.commCurtainLastSend) },
            R.drawable.ic_mus_comm,
            ::networkingHealth,
            ::lastSuccessTime,
            R.string.commCurtainTest,
            ::onTestSend
        ))

        // Internet row: its title is recomputed from networkIsHealthy on every refresh; -1 hides
        // both icon and button, NONE hides the health icon, and there is no click action.
        lines[LineKind.INTERNET] = createBulk(inflater, parent, Descriptor(
            { str(if (MusScreensModel.getInstance(activity).networkIsHealthy()) R.string.internetOk else R.string.noInternet) },
            -1,
            { HealthIndicator.NONE },
            ::communicationTip,
            -1))


        // The version row exists only for snap packages and is rebuilt every time isReadLiveData
        // emits while the view lifecycle is active.
        if (AppInfo.isSnapPackage(requireContext()))
            versionRepo.isReadLiveData.observe(viewLifecycleOwner) {
                // createBulk always appends, so the previous version row is removed first; rowOf
                // climbs from its button to the child that sits directly under parent.
                lines[LineKind.VERSION]?.let { old -> rowOf(old.lineHolder.button, parent)?.let(parent::removeView) }
                // The rebuilt row goes to the end of parent. versionButtonText is read once here,
                // unlike the other descriptor fields, which are lambdas re-read on each refresh.
                lines[LineKind.VERSION] = createBulk(inflater, parent,
                    Descriptor(
                        ::versionName,
                        -1,
                        ::versionHealth,
                        ::versionConclusion,
                        versionButtonText(),
                        ::onVersionUpdate
                    )
                ).apply {
                    lineHolder.button.let {
                        // Red at or below lowestVersion, blue otherwise; set only here, so a later
                        // refresh does not change it.
                        it.setBackgroundResource(
                            if (currentVersion <= versionRepo.lowestVersion)
                                R.drawable.curtain_button_rounded_rect_background_red
                            else
                                R.drawable.curtain_button_rounded_rect_background_blue
                        )
                    }
                }
            }


        model = MusScreensModel.getInstance(activity)
        model.register(MusScreensModel.Event.NETWORK_IS_DOWN, onNetworkChange)
        model.register(MusScreensModel.Event.NETWORK_IS_UP, onNetworkChange)

        MusScreensModel.bootLog(CommunicationSettingsFragment::class.java.simpleName + " onCreateView")

        return layout
    }

    /**
     * Cancelling pushWaitJob makes the pending await in onTestPush throw; its catch turns that
     * into false, so no timeout dialog follows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pushWaitJob?.cancel()
        // model is set only when onCreateView got past the activity check.
        if (this::model.isInitialized) {
            model.unregister(MusScreensModel.Event.NETWORK_IS_UP, onNetworkChange)
            model.unregister(MusScreensModel.Event.NETWORK_IS_DOWN, onNetworkChange)
        }
        pushNotificationsRegistrar.unregisterPN(pushNotificationCallback)
    }

    /**
     * Branch order matters. With the last push 2 hours ago: under 52 weeks, over a week no, over
     * an hour yes, giving NOT_SURE; 10 minutes ago gives OKAY; zero or negative elapsed time gives
     * NOT_SURE.
     */
    private fun pushHealth() =
        when {
            pushNeverSucceeded() -> HealthIndicator.ERROR   // red
            CommunicationMonitor.status == ConnectivityStatus.NO_WEB -> HealthIndicator.ERROR   // red
            // no push for more than a week
            Clock.elapsedSince(CommunicationMonitor.lastPushTs) > 7 * 24 * 60 * 60 * 1000L -> HealthIndicator.ERROR   // red
            // no push for more than an hour
            Clock.elapsedSince(CommunicationMonitor.lastPushTs) > 60 * 60 * 1000L -> HealthIndicator.NOT_SURE
            Clock.elapsedSince(CommunicationMonitor.lastPushTs) > 0 -> HealthIndicator.OKAY
            else -> HealthIndicator.NOT_SURE
        }

    /**
     * Only SERVER_REACHABLE and NO_WEB show an icon; INTERNET_REACHABLE and UNKNOWN map to NONE,
     * which hides it.
     */
    private fun networkingHealth() =
        when {
            CommunicationMonitor.status == ConnectivityStatus.SERVER_REACHABLE -> HealthIndicator.OKAY
            CommunicationMonitor.status == ConnectivityStatus.NO_WEB -> HealthIndicator.ERROR
            else -> HealthIndicator.NONE
        }

    /**
     * latestVersion is tested first, so when current is both at least latest and at most lowest,
     * OKAY wins. With current 5, latest 6, lowest 3 the result is NONE.
     */
    private fun versionHealth() =
        when {
            currentVersion >= versionRepo.latestVersion -> HealthIndicator.OKAY
            currentVersion <= versionRepo.lowestVersion -> HealthIndicator.ERROR
            else -> HealthIndicator.NONE
        }

    private fun versionName() = localizedString(R.string.appVersion) + " " + currentVersion


    /**
     * Uses the same branch order as versionHealth so the text matches the icon.
     */
    private fun versionConclusion() =
        when {
            currentVersion >= versionRepo.latestVersion -> localizedString(R.string.versionUpToDate)
            currentVersion <= versionRepo.lowestVersion -> localizedString(R.string.versionOutdated)
            else -> localizedString(R.string.versionUpdateAvailable)
        }

    /**
     * Both update branches give the same text; with current equal to latest the result is -1, and
     * setupView hides any button whose id is not above zero.
     */
    private fun versionButtonText() =
        when {
            currentVersion <= versionRepo.lowestVersion -> R.string.versionButtonUpdate
            currentVersion < versionRepo.latestVersion -> R.string.versionButtonUpdate
            else -> -1
        }

    /**
     * Returns early when detached or when no PUSH row is stored, before busy is set.
     */
    private suspend fun onTestPush() {

        val activity = activity ?: return
        val line = lines[LineKind.PUSH] ?: return
        val lineHolder = line.lineHolder
        // Registered before the request so a push that arrives quickly still reaches handlePush.
        pushNotificationsRegistrar.registerPN(pushNotificationCallback)

        lineHolder.busy = true

        // When the last push is older than 52 weeks, suspendedSend is awaited before the wakeup
        // request.
        if (pushNeverSucceeded())
            FirebaseManager(activity).suspendedSend()

        // An earlier wait is cancelled before being replaced, so only the newest deferred can be
        // completed by the callback.
        pushWaitJob?.cancel()
        pushWaitJob = CompletableDeferred()

        val res = withContext(Dispatchers.Default) {
            PushNotificationsHelper.requestWakeupCall(Date(System.currentTimeMillis()),
                WakeupCallMessage().setPurpose("TESTING"), "Push")
        }

        // On a failed request the deferred is completed with false, so the await below returns at
        // once and only the send-failure dialog shows.
        if (res.isSuccess == false) {
            pushWaitJob?.complete(false)
            showErrorMessage(R.string.failed_to_send)
        }

        // Success will be set in the PNotificationCallback's onPush:
        val success = withTimeoutOrNull(20 * 1000L) {
            try {
                pushWaitJob?.await()
            } catch (_: Exception) {
                false
            }
        }

        // null means 20 seconds passed with the deferred still open; true comes from handlePush,
        // false from failure or cancellation.
        if (success == null)
            showErrorMessage(R.string.didNotGetPushByTimeout)

        // Reached on every path that set busy; handlePush also clears busy through
        // updateLinesAfterAnswer.
        lineHolder.busy = false
    }

    /**
     * Does nothing when the fragment has no activity.
     */
    private fun showErrorMessage(@StringRes msgId: Int) {
        activity?.let {
            AlertDialog.Builder(it)
                .setTitle(str(R.string.error))
                .setMessage(str(msgId))
                .setNegativeButton(android.R.string.ok) { _, _ -> }
                .show()
        }
    }

    /**
     * The keep-alive ping runs on Dispatchers.Default while the upload row shows its spinner; only
     * on success is the row redrawn, which re-reads the last success time.
     */
    private suspend fun onTestSend() {

        lines[LineKind.UPLOAD]?.let { it.lineHolder.busy = true }

        val success = withContext(Dispatchers.Default) {
            CommunicationMonitor.sendKeepAlivePing(CommunicationMonitor.KeepAliveReason.APP)
        }

        lines[LineKind.UPLOAD]?.let { it.lineHolder.busy = false }

        if (success) {
            updateLinesAfterAnswer(LineKind.UPLOAD)
        }
    }

    private fun onVersionUpdate() {
        val intent = Intent(Intent.ACTION_VIEW)
        // The URI is the googlePlay string followed by the package name, and setPackage limits the
        // intent to com.android.vending.
        intent.data = Uri.parse(localizedString(R.string.googlePlay) + "com.belrorix.android.apis")
        intent.setPackage("com.android.vending")
        // When no activity can handle the intent the exception is swallowed and the button does
        // nothing.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    // Building this view code

    private class LineHolder(view: View) {
        /**
         * The setter keeps the spinner's visibility and indeterminate mode in step with the flag.
         */
        var busy = false
            set(value) {
                field = value
                musProgress.visibility = if (value) View.VISIBLE else View.GONE
                musProgress.isIndeterminate = value
            }
        /**
         * Views are looked up once; an id missing from the row layout makes construction throw,
         * since these properties are non-null.
         */
        val textView: TextView = view.findViewById(R.id.musCommLineTitle)
        val titleIcon: ImageView = view.findViewById(R.id.musCommLineTitleImage)
        val button: Button = view.findViewById(R.id.musCommButton)
        val secLine: TextView = view.findViewById(R.id.musCommSecondLineText)
        val lineHealthIndicator: ImageView = view.findViewById(R.id.musCommSecondLineExclamation)
        val musProgress: ProgressBar = view.findViewById(R.id.musCommLineProgress)
    }

    /**
     * NONE hides the indicator; the other values pick its icon in setupView.
     */
    private enum class HealthIndicator { NONE, OKAY, NOT_SURE, ERROR }

    private enum class LineKind {PUSH, UPLOAD, VERSION, INTERNET, CELLULAR_DATA }

    private class PNotificationCallback(
        val weakThis: WeakReference<CommunicationSettingsFragment>,
        val registrar: PushNotificationsRegistrar
    ) : PushNotificationCallback {

        override fun onPush(context: Context, mmisCode: Int, pnData: PNData) {
            handlePush()
        }

        override fun onPush(context: Context, pnGenPayload: PNGenPayload) {
            handlePush()
        }

        /**
         * Redraws PUSH and UPLOAD, unregisters so later pushes no longer touch this screen, then
         * completes the wait with true, ending onTestPush's await.
         */
        private fun handlePush() {
            weakThis.get()?.updateLinesAfterAnswer(LineKind.PUSH, LineKind.UPLOAD)
            registrar.unregisterPN(this)
            weakThis.get()?.pushWaitJob?.complete(true)
        }
    }

    /**
     * The lambdas are re-evaluated on every refresh, while the ids are fixed; an id not above zero
     * hides the icon or button.
     */
    private class Descriptor(
        val bulkSubject: () -> String,
        @DrawableRes val bulkSubjectIcon: Int,
        val healthIndicator: () -> HealthIndicator,
        val secondLineText: () -> String?,
        @StringRes val buttonText: Int,
        val onClick: (suspend () -> Unit)? = null
    )

    /**
     * refresh just runs the lambda supplied by createBulk, which calls setupView with this row's
     * holder and descriptor.
     */
    private data class Line(
        val lineHolder: LineHolder,
        val descriptor: Descriptor,
        private val refreshLambda: (x: Line) -> Unit
    ) {
        fun refresh() {
            refreshLambda(this)
        }
    }

    /**
     * Inflates without attaching, appends with full width and wrapped height, then refreshes once
     * so the row shows its initial values.
     */
    private fun createBulk(
        inflater: LayoutInflater,
        parent: ViewGroup,
        descriptor: Descriptor
    ): Line = inflater.inflate(R.layout.one_comm_mus_line_layout, parent, false).let {
            parent.addView(it, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
            val lineHolder = LineHolder(it)
            val line = Line(lineHolder, descriptor) { line -> setupView(line.lineHolder, line.descriptor) }
            line.refresh()
            line
        }

    /**
     * Shows only 24-hour hours and minutes in the default locale, so a timestamp at 14:05 local
     * time reads "14:05" with no date.
     */
    private fun formatTime(timeStamp: Long) =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeStamp))

    /**
     * Returns the ancestor of view whose parent is exactly parent, or null when view is not inside
     * parent.
     */
    private fun rowOf(view: View, parent: ViewGroup): View? {
        var v: View? = view
        while (v != null && v.parent !== parent) v = v.parent as? View
        return v
    }

    // no push for 52 weeks counts as never
    private fun pushNeverSucceeded(lastPush: Long = CommunicationMonitor.lastPushTs) =
        Clock.elapsedSince(lastPush) > 52 * 7 * 24 * 60 * 60 * 1000L

    /**
     * Any timestamp older than the 52-week threshold shows the never-yet text instead of a time.
     */
    private fun lastPushTime() =
        CommunicationMonitor.lastPushTs.let { if (pushNeverSucceeded(it)) str(R.string.neverYet) else formatTime(it) }

    /**
     * NEVER_BEFORE marks no successful send yet and shows the never-yet text.
     */
    private fun lastSuccessTime() =
        CommunicationMonitor.lastSuccessTs().let { if (it == CommunicationMonitor.NEVER_BEFORE) str(R.string.neverYet) else formatTime(it) }

    private fun setupView(lineHolder: LineHolder, descriptor: Descriptor) {
        // Skips drawing when the fragment is not added.
        if (!isAdded) return
        val bulkSubject = descriptor.bulkSubject()
        if (bulkSubject.isNotEmpty()) {     // setting the first line
            lineHolder.textView.visibility = View.VISIBLE
            lineHolder.textView.text = bulkSubject
        } else {
            lineHolder.textView.visibility = View.GONE
        }
        // Resource ids above zero are shown; the -1 used by the descriptors hides the icon.
        if (descriptor.bulkSubjectIcon > 0) {
            lineHolder.titleIcon.visibility = View.VISIBLE
            lineHolder.titleIcon.setImageResource(descriptor.bulkSubjectIcon)
        } else {
            lineHolder.titleIcon.visibility = View.GONE
        }
        if (descriptor.buttonText > 0) { // setting the button
            lineHolder.button.visibility = View.VISIBLE
            lineHolder.button.text = str(descriptor.buttonText)
            // The listener is replaced on each refresh; a null onClick makes the click do nothing.
            lineHolder.button.setOnClickListener {
                launchUI { descriptor.onClick?.invoke() }
            }
        } else { // no button
            lineHolder.button.visibility = View.GONE
        }

        val secondLineText = descriptor.secondLineText()
        // Both null and empty hide the second line.
        if (secondLineText?.isNotEmpty() == true) {  // setting the 2nd line
            lineHolder.secLine.visibility = View.VISIBLE
            lineHolder.secLine.text = secondLineText
        } else {
            lineHolder.secLine.visibility = View.GONE
        }
        // NONE still sets an icon but hides the view, so the image is never empty when it becomes
        // visible.
        val (visibility, icon) = when (descriptor.healthIndicator()) {  // setting the exclamation mark
            HealthIndicator.NONE -> View.GONE to R.drawable.ic_okay_v
            HealthIndicator.OKAY -> View.VISIBLE to R.drawable.ic_okay_v
            HealthIndicator.NOT_SURE -> View.VISIBLE to R.drawable.ic_question_circle_regular
            HealthIndicator.ERROR -> View.VISIBLE to R.drawable.ic_red_circle_with_exclamation
        }
        lineHolder.lineHealthIndicator.visibility = visibility
        lineHolder.lineHealthIndicator.setImageResource(icon)
    }

    /**
     * Kinds without a stored row are skipped; busy is cleared before redrawing.
     */
    private fun updateLinesAfterAnswer(vararg lineKinds: LineKind) {
        for (lineKind in lineKinds)
            lines[lineKind]?.let {
                it.lineHolder.busy = false
                it.refresh()
            }
    }

    /**
     * Ignores the event and its result and redraws every stored row inside launchUI.
     */
    inner class OnNetworkChange : MusScreensModel.StateChangeListener {
        override fun onStateChange(event: MusScreensModel.Event, resultSuccessful: Boolean) {
            launchUI {
                for (line in lines.values)
                    line.refresh()
            }
        }
    }

    companion object {
        private const val LOG_TAG = "CommunicationSettingsFragment"
    }
}
