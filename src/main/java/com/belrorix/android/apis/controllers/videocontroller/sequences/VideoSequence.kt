/*
 * Serves as the base for every video sequence. Callers attach a context and driver, optionally
 * configure the init flag and incident id, then run it as a Runnable whose outcome lands in
 * result. Steps pass through checkStep, which records failure in the ok flag, and shouldAbort
 * combines that flag with the shared VideoStateStore state, so a stop requested elsewhere fails
 * later steps. stop() asks the state machine for STOPPING_VIDEO.
 */
package com.belrorix.android.apis.controllers.videocontroller.sequences

import android.content.Context
import android.widget.Toast
import com.belrorix.android.apis.controllers.videocontroller.VideoDriver
import com.belrorix.android.apis.controllers.videocontroller.VideoState
import com.belrorix.android.apis.controllers.videocontroller.VideoStateMachine
import com.belrorix.android.apis.controllers.videocontroller.VideoStateStore
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.apis.utils.threading.Stopwatch

abstract class VideoSequence : Runnable {
    private var ok = true
    private var initialising = false
    private var incidentId: Long = 0
    private val stopwatch =
        Stopwatch()
    protected lateinit var context: Context
    protected lateinit var driver: VideoDriver

    val result: FuturePromise<Boolean> = FuturePromise.create()

    companion object {
        // Held in the companion, so one value is shared by all sequences and reloaded from Prefs
        // at each run.
        private var verbose = false
    }

    private fun loadVerboseFlag(context: Context) {
        verbose =
            Prefs.read(
                context,
                "VideoSequenceVerbose",
                false
            )
    }

    /**
     * Read from the store on each access, so checks see state changes made by other sequences.
     */
    val state: VideoState
        get() = VideoStateStore.getStore().getState()

    fun getIncidentId() = incidentId

    private fun isStopping(): Boolean {
        return state === VideoState.STOPPING_VIDEO || state === VideoState.SHUTTING_DOWN
    }

    open fun cancel() = Unit

    fun configure(
        init: Boolean,
        id: Long
    ) {
        initialising = init
        incidentId = id
    }

    protected fun shouldAbort(): Boolean {
        return !ok || isStopping()
    }

    fun isInitialising(): Boolean {
        return initialising
    }

    /**
     * Returns true so callers can use it as a starting success value.
     */
    fun resetOk(): Boolean {
        ok = true
        return true
    }

    fun setState(state: VideoState): Boolean {
        return VideoStateStore.getStore().setState(state)
    }

    fun attach(
        context: Context,
        driver: VideoDriver
    ): VideoSequence {
        this.context = context
        this.driver = driver
        return this
    }

    /**
     * Throwable is caught, so result is resolved with false even when execute throws. ok is reset
     * before each execution.
     */
    override fun run() {
        loadVerboseFlag(context)
        val t =
            Stopwatch()
        val claim: Boolean
        try {
            resetOk()
            claim = execute()
            result.resolve(claim)
        } catch (t: Throwable) {
            t.printStackTrace()
            result.resolve(false)
        }
    }

    abstract fun execute(): Boolean

    fun showMessage(messageId: Int) {
        JobManager.runMain(
            Runnable {
                Toast.makeText(
                    context,
                    messageId,
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    }

    protected fun stop() {
        VideoStateMachine.getOrCreate(
            context
        ).requestState(VideoState.STOPPING_VIDEO)
    }

    /**
     * Example: outcome true while the state is SHUTTING_DOWN returns false but keeps ok true.
     * Outcome false always clears ok.
     */
    protected fun checkStep(
        what: String,
        outcome: Boolean
    ): Boolean {
        val returnValue = false
        if (!outcome) {
            ok = false
        }
        return if (outcome && !isStopping()) {
            true
        } else returnValue
    }
}
