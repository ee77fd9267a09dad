/*
 * Tears down a signed-in session. It aborts any panic countdown, reads the kicked-out flag and
 * reason from the extras, and submits seven shutdown jobs together on a 20-thread pool, then
 * awaits them. It then posts screen dismissal and shell-service stop to the main thread and runs
 * the server logout and communication shutdown. Only after that does it wipe prefs, caches,
 * configuration, notifications and disclosure acceptance. onReset later stops the job runners and
 * the pool this run created.
 */
package com.belrorix.android.apis.lifecycle.sequences

import app.alerts.AlertSoundPlayer
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.belrorix.android.apis.controllers.videocontroller.VideoController
import com.belrorix.android.apis.features.RepoRegistry
import com.belrorix.android.apis.features.policies.model.PoliciesModel
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.authentication.Authentication
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mission.IncidentDetailsStore
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.pushnotifications.PushIncidentBehaviourRules
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsHelper
import com.belrorix.android.apis.model.pushnotifications.firebase.FirebaseManager
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.AutoOnSceneEngine
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.screens.UserDataDisclosureActivity
import com.belrorix.android.apis.ui.screens.WebViewFactory
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.sequencers.Sequencer
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.belrorix.android.apis.utils.threading.JobManager
import app.download.CacheCleaner
import app.http.headers.ifNull
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent

class LogoutSequence(context: Context, type: SequenceType) : Sequence(context, type), KoinComponent {

    /**
     * When true, performLogoutRequest skips the server logout call.
     */
    private var kickedOut = false
    private var logoutReason = ""
    /**
     * Used by postSafely to run work on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Clearing executor after shutdown means a repeated reset does nothing more to the pool.
     */
    override fun onReset() {
        JMCoroutines.shutdown()
        JobManager.shutdown()
        executor?.shutdown()
        executor = null
    }

    private var executor: ExecutorService? = null

    override suspend fun executeInternal() {
        this.tag = "LogoutSequence"

        val panicModel = PanicModel.getInstanceWithoutInit()
        panicModel?.abortCountdown()

        UpsertAggregator.shutdown()

        // Missing extras give kickedOut false and a reason of "Unspecified".
        val extras = extras
        kickedOut = extras?.getBoolean("KickedOut", false) ?: false
        logoutReason = extras?.getString("LogoutReason").ifNull("Unspecified")

        // The same pool also receives the two push-shutdown tasks from dispatchShutdownPush. Their
        // Futures are dropped, so awaitAll does not wait for them.
        val threadPool = Executors.newFixedThreadPool(20)
        executor = threadPool

        // Build sequencer to run the logout jobs in parallel

        val sequencer = Sequencer("Logout", tag)
        sequencer.setExecutor(threadPool)

        sequencer.enqueue("DispatchShutDownPush") {
            dispatchShutdownPush(threadPool, this)
        }
        sequencer.enqueue("VideoShutdown") { shutdownVideo(this) }
        sequencer.enqueue("PanicCluster") { shutdownPanicCluster() }
        sequencer.enqueue("AutoOnScene") { shutdownAutoOnScene(this) }
        sequencer.enqueue("ShutdownAlertController") { shutdownAlertController() }
        sequencer.enqueue("ShutdownCurtains") { shutdownCurtains() }
        sequencer.enqueue("Policies") { runPolicyCleanup() }

        try {
            // If awaitAll throws, the screen dismissal and local-service steps are skipped. Either
            // way, execution still reaches the server logout and storage wipe below.
            val parallelResults = sequencer.submitAll()
            parallelResults.awaitAll()

            try {
                // dismiss screens, stop shell service, shutdown location facade
                postDismissScreens()

                // If this throws, IncommunicadoManager.shutdown is skipped because it shares the
                // inner try.
                shutdownLocalServices()
                IncommunicadoManager.shutdown(context)
            } catch (_: Exception) {
            }
        } catch (_: Exception) {
        }

        Query3CachedFetcher.shutdown()

        // Read before ConfigurationStore.wipeOut, and the server logout that uses it finishes
        // inside runAll before the wipe happens.
        val serverSetup = ConfigurationStore.getInstance()

        // Continue logout after the parallel section
        sequencer.enqueue("LogOutFromServer") { sendServerLogout(this, serverSetup) }
        sequencer.enqueue("CommunicationMonitor") { shutdownCommunication(this) }

        // Runs the server logout and communication shutdown queued after the parallel section. The
        // local wipe below starts only once runAll returns.
        sequencer.runAll()

        // Local storage cleanup
        CallbackRegistry.clearAll()

        // The wipe comes after the server request so that request still sees server details, user
        // id and org id.
        Prefs.obliterateAll(context)
        CacheCleaner(context).clearCaches()
        ConfigurationStore.wipeOut(context)

        NotificationsWrapper.resetNotificationsAsync(context)
        UserDataDisclosureActivity.clearDisclosureAcceptance(context)
    }

    /**
     * Submits straight to the pool rather than through the sequencer, so this job returns as soon
     * as both tasks are queued.
     */
    private fun dispatchShutdownPush(executorService: ExecutorService, context: LogoutSequence) {
        executorService.submit { shutdownFirebase(context) }
        executorService.submit { shutdownPushNotifications() }
    }

    private fun shutdownFirebase(logoutSequence: LogoutSequence) {
        FirebaseManager.shutdown(logoutSequence.context)
    }

    private fun shutdownAutoOnScene(logoutSequence: LogoutSequence) {
        val aoeInstance = AutoOnSceneEngine.getInstance(logoutSequence.context)
        AutoOnSceneEngine.destroy(aoeInstance)
    }

    private fun shutdownAlertController() {
        // getOrCreate may create a player only for it to be released here.
        val audioEngine = AlertSoundPlayer.getOrCreate
        audioEngine.release()
    }

    /**
     * Builds a web view controller just to clear all web data, then destroys it. Any Throwable is
     * swallowed, so a failure here does not reach executeInternal.
     */
    private fun dismissScreens(logoutSequence: LogoutSequence) {
        try {
            val controller = WebViewFactory.createController(logoutSequence.context, null)
            controller.clearAllData()
            controller.destroy()
        } catch (_: Throwable) {
        }
    }

    private fun shutdownCurtains() {
        MusScreensModel.shutdown()
    }

    private fun postDismissScreens() {
        postSafely { dismissScreens(this) }
    }

    /**
     * runBlocking holds a pool thread until policy cleanup and the repo registry shutdown both
     * finish.
     */
    private fun runPolicyCleanup() {
        runBlocking {
            PoliciesModel.instance?.cleanup()
            RepoRegistry.shutdown()
        }
    }

    private fun sendServerLogout(logoutSequence: LogoutSequence, serverSetup: ConfigurationStore) {
        logoutSequence.performLogoutRequest(serverSetup)
    }

    private fun shutdownCommunication(logoutSequence: LogoutSequence) {
        CommunicationMonitor.shutdown()
        NetworkConnectivityManager.release(logoutSequence.context)
    }

    private fun shutdownPushNotifications() {
        PushNotificationsHelper.shutdown()
    }

    private fun shutdownVideo(logoutSequence: LogoutSequence) {
        VideoController.shutdown(logoutSequence.context)
    }

    private fun shutdownPanicCluster() {
        // Stop the panic flow
        PushIncidentBehaviourRules.shutdown()
        CountDownPanicHandler.dispose()

        // EscortModel shuts down on the UI thread without being awaited, so PanicShell and
        // PanicModel may shut down before it runs.
        launchUI {
            EscortModel.shutdown()
        }

        // Panic states
        PanicShell.shutdown()
        PanicModel.shutdown()
    }

    private fun stopShellService(logoutSequence: LogoutSequence) {
        // Stops the shell service by sending it destroyAction through startWithExtras.
        ShellService.startWithExtras(logoutSequence.context, ShellService.destroyAction)
    }

    /**
     * The shell-service stop is posted for later, while LocationFacade shuts down immediately on
     * the calling thread.
     */
    private fun shutdownLocalServices() {
        postSafely { stopShellService(this) }
        LocationFacade.shutdown(context)
    }

    private fun performLogoutRequest(serverSetup: ConfigurationStore) {
        // These two stores are always shut down; the server request is sent only when the session
        // was not kicked out.
        IncidentDetailsStore.shutdown()
        SystemState.shutdown(context)

        if (!kickedOut) {
            val authModel = Authentication(context)
            authModel.sendLogout(
                serverSetup.serverDetails,
                serverSetup.userId,
                serverSetup.orgId,
            )
        }
    }

    private fun postSafely(block: () -> Unit) {
        // Returns at once. The block runs later on the main thread, and any exception it throws is
        // swallowed there.
        mainHandler.post { runSafely(block) }
    }

    private fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (_: Exception) {
        }
    }

}
