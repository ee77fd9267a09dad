/*
 * Ties video capture and emergency dialing to the panic state, as one shared instance per process.
 * On construction it listens to video state, panic state and network connectivity changes. Video
 * events, reachability and the start of panic all pass through shouldStartVideo, which needs the
 * user's wish, an active video state, panic and a reachable server before startVideo publishes or
 * records. Moves toward panic or a reported failure dial the emergency number once per SOS call;
 * an atomic flag guards this and is reset on return to ROUTINE. The panic activity reports when it
 * is up or down so dialing can use its context, and shutdown removes the listeners and drops the
 * instance.
 */
package com.belrorix.android.apis.model.panic

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.ui.screens.PanicActivity
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.Stopwatch
import kotlin.random.Random
import time.Clock
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Built only through getInstance, so every caller shares one set of listeners and one dialing
 * flag.
 */
class PanicShell private constructor(context: Context) {

    /**
     * Set by a user command or by the auto-start profile when panic starts; only a user stop or
     * onPanicStart turns it back off.
     */
    private var userWantsVideoOn = false
    private var communicationCbRef: CommunicationMonitor.NetworkEvents? = null
    private val onVideoStateChange: OnVideoStateChange = OnVideoStateChange()
    private val onPanicStateChange: OnPanicStateChange = OnPanicStateChange()
    /**
     * Makes sure the emergency number is dialed at most once until the state returns to ROUTINE.
     */
    private val alreadyDialedForThisSosCall = AtomicBoolean(false)
    /**
     * Weak, so a finished panic activity is not kept in memory; it is cleared when the activity
     * goes down or panic ends.
     */
    internal var panicActivityContext: WeakReference<Activity> = WeakReference(null)
    /**
     * Only the application context is kept, and weakly; once it is collected the context getter
     * returns null and most callers return early.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context.applicationContext)
    private val videoFacade = VideoController()
    private val context: Context?
        get() = contextRef.get()

    init {
        VideoStateStore.addListener( onVideoStateChange )
        PanicModel.getInstance(context)?.run {
            addOnStateChange(onPanicStateChange)
            // The listener does not fire for a state that already holds, so an instance created
            // mid-panic starts video here.
            if (isInPanic()) {
                onPanicStart()
            }
        }

        launchUI {
            communicationCbRef = object : CommunicationMonitor.NetworkEvents {
                override fun onNetworkConnectivityChange(status: ConnectivityStatus) {
                    if (status == ConnectivityStatus.SERVER_REACHABLE) {
                        // Try to start video whenever the server is reported reachable
                        startVideoIfNeeded(false)
                    }
                }
            }

            // Retries every 10 seconds until the monitor accepts the callback; a reachable server
            // then triggers a video start.
            while (!CommunicationMonitor.register(communicationCbRef!!)) {
                delay(10_000)
            }

        }
    }

    /**
     * A model that has not been created counts as ROUTINE, so the shell reads as idle.
     */
    fun isIdle() = (PanicModel.getInstanceWithoutInit()?.state ?: PanicState.ROUTINE) == PanicState.ROUTINE

    fun reportPanicActivityIsDown() {
        panicActivityContext.clear()
    }

    fun reportPanicActivityIsUp(panicActivity: Activity) {
        panicActivityContext = WeakReference(panicActivity)
    }

    /**
     * All four factors must be true. For example, with the user wanting video, panic on and the
     * server reachable but VideoStateStore inactive, the result is false.
     */
    fun shouldStartVideo(stageName: String): Boolean {
        val decisionFactors = mutableListOf<Pair<String, Boolean>>()
        decisionFactors.add("User wants video" to userWantsVideoOn)
        decisionFactors.add("Video state allows" to VideoStateStore.isActive())
        decisionFactors.add("In panic" to (PanicModel.getInstanceWithoutInit()?.isInPanic() == true))
        decisionFactors.add("Server is reachable" to CommunicationMonitor.isServerReachable)

        val unfulfilledRequirements = decisionFactors.filter { !it.second }
        val canStartVideo = unfulfilledRequirements.isEmpty()

        return canStartVideo
    }

    fun showPanicMode(activity: Activity, params: Bundle?) {
        val panicActivity = panicActivityContext.get()
        // A live reference alone is not enough: a finishing or destroyed activity counts as
        // closed, and a new PanicActivity is started with the given params or an empty Bundle.
        val isPanicActivityOpen = panicActivity != null && !panicActivity.isFinishing && !panicActivity.isDestroyed
        if (!isPanicActivityOpen)
            activity.startActivity(PanicActivity.createIntent( activity, params ?: Bundle(), false ))

    }

    fun flipVideoCamera() {
        videoFacade.shutDown(context)
    }


    internal inner class OnVideoStateChange: VideoStateStore.VideoStateListener {
        override fun onStateChange(state: VideoState) {

            launchUI {
                // Events during shutdown are ignored so a video that is closing down is not
                // restarted.
                if(state == VideoState.SHUTTING_DOWN)
                    return@launchUI
                val context = context ?: return@launchUI
                val pm = PanicModel.getInstance(context) ?: return@launchUI
                val sosIncId = pm.sosIncidentId

                // A negative id means there is no SOS incident to attach video to.
                if (sosIncId < 0) return@launchUI

                if (shouldStartVideo("OnVideoStateChange::onStateChange")) {
                    // IDLE starts a new capture, ARCHIVE_READY publishes the recorded archive, and
                    // AFTER_ERROR schedules a delayed retry.
                    when (state) {
                        VideoState.IDLE ->
                            videoFacade.startVideo(context, sosIncId)

                        VideoState.ARCHIVE_READY ->
                            videoFacade.startPublishing(context, sosIncId)

                        VideoState.AFTER_ERROR ->
                            onVideoFailed()

                        else -> {}
                    }
                }

            }

        }
    }


    internal suspend fun onVideoFailed() {
        // Retry after a random delay of 1 to 10 seconds while the server is reachable
        if (CommunicationMonitor.isServerReachable) {
            // Seeded from the current time; a draw of 4, for example, waits 4000 ms before trying
            // again.
            val retryTimeoutSec = Random(Clock.now()).nextLong(1, 10)
            delay(retryTimeoutSec * 1000)

            startVideoIfNeeded(false)
        }
    }

    fun startVideoIfNeeded(byUserCommand: Boolean) {
        // A user request is kept until stopped; a call with false never clears an earlier true.
        userWantsVideoOn = userWantsVideoOn || byUserCommand

        if (shouldStartVideo("startVideoIfNeeded")) {
            startVideo()
        }
    }

    fun stopVideoRecording(byUserCommand: Boolean) {
        if (byUserCommand) {
            userWantsVideoOn = false
        }

        stopVideo()
    }

    /**
     * Returns false without a context or a positive incident id. A ready archive is published
     * first, otherwise new capture starts if the video state is active; for example, id 42 with
     * ARCHIVE_READY publishes.
     */
    private fun startVideo(): Boolean {
        val context =this.context ?: return false
        val pm = PanicModel.getInstance(context)
        val sosIncId = pm?.sosIncidentId ?: -1L
        if ( sosIncId > 0 && VideoController.getState() == VideoState.ARCHIVE_READY) {
            VideoController.removeViewFinder(context)
            return videoFacade.startPublishing(context, sosIncId)
        }

        return if ( sosIncId > 0 && VideoStateStore.isActive()) {
            VideoController.removeViewFinder(context)
            videoFacade.startVideo(context, sosIncId)
        } else false
    }

    internal inner class OnPanicStateChange: BasePanicStateListener() {
        override fun onSingleFailure(
            failureCount: Int,
            boundForState: PanicState
        ) {
            super.onSingleFailure(failureCount, boundForState)
            // Only the first failure of a call dials, using the application context.
            if (alreadyDialedForThisSosCall.compareAndSet(false, true)) {
                dial(context)
            }
        }

        override fun onStateChange(oldState: PanicState, newState: PanicState) {
            val applicationContext = context?.applicationContext ?: return

            when (newState) {
                PanicState.ROUTINE -> {
                    panicActivityContext.clear()
                    // Resetting the flag lets the next SOS call dial again.
                    alreadyDialedForThisSosCall.set(false)
                    JobManager.postMain {
                        stopVideo()
                    }
                }


                PanicState.PANIC -> {
                    // Video starts only when PANIC is reached from a pre-panic state or from
                    // ROUTINE; any other previous state leaves video as it is.
                    val isActualPanic =
                        oldState == PanicState.MOVING_TO_PANIC || oldState == PanicState.BRACING_FOR_PANIC || oldState == PanicState.COUNTDOWN || oldState == PanicState.ROUTINE
                    if (isActualPanic) {
                        onPanicStart()
                    }
                }

                PanicState.MOVING_TO_PANIC, PanicState.BRACING_FOR_PANIC -> {
                    val skipDial = PermissionProfileResolver.skipDialingOnSos()
                    // Dials only if the permission profile allows it and no dial has happened for
                    // this call.
                    if (!skipDial && alreadyDialedForThisSosCall.compareAndSet(
                            false,
                            true
                        )
                    ) {
                        launchUI {

                            //wait up to 1 sec for panic activity to start before dialing
                            val activityContext = withTimeoutOrNull(1_000) {
                                while (panicActivityContext.get() == null) {
                                    delay(100)
                                }
                                panicActivityContext.get()
                            }

                            dial( activityContext ?:applicationContext)
                        }
                    }
                }

                PanicState.COUNTDOWN -> {
                    launchUI {
                        val isAllowedToUsePtt = PermissionProfileResolver().isAllowedToUsePttInSos()

                    }
                }

                else -> {}
            }
        }
    }

    private fun dial(context: Context?) {
        // Nothing is dialed when PanicModel gives no instance for the context.
        PanicModel.getInstance(context)?.dialEmergencyNumber(context)
    }

    private fun onPanicStart() {
        val context =context ?: return
        val stopwatch = Stopwatch()
        PanicModel.getInstance(context)?.run {

            if (isInPanic()) {
                launchUI {
                    // At panic start the profile's auto-start setting replaces any earlier user
                    // wish.
                    userWantsVideoOn = PermissionProfileResolver.shouldAutoStartVideo()

                    if (shouldStartVideo("onPanicStart")) {
                        startVideo()
                    }
                }
            }
        }
    }

    private fun stopVideo() {
        videoFacade.stopVideo(context)
    }

    /**
     * Makes sure PanicModel is created for this context.
     */
    fun initIfNeeded(context: Context) {
        PanicModel.getInstance(context)
    }

    companion object {
        private const val LOG_TAG ="OpenTok-PanicShell"

        private var instance: PanicShell? = null
        /**
         * The context is used only on the first call; later calls return the existing instance and
         * ignore their argument.
         */
        @Synchronized fun getInstance(context: Context): PanicShell {
            if(instance == null){
                instance = PanicShell(context)
            }

            return instance!!
        }

        @Synchronized fun shutdown() {
            // Unregisters the network callback and the state listeners and drops the instance, so
            // the next `getInstance` builds a new one and registers again.
            instance?.communicationCbRef?.let { CommunicationMonitor.unregister(it) }
            instance?.let {
                VideoStateStore.removeListener(it.onVideoStateChange)
                PanicModel.getInstanceWithoutInit()?.removeOnStateChange(it.onPanicStateChange)
            }
            instance = null
        }

    }

}
