/*
 * Turns state requests into VideoSequence jobs that run on one looper thread named VideoThread and
 * share one VideoDriver. A request for a blocking state must first pass the store's transition
 * table; once accepted, it cancels the previously posted sequence. Other states are posted without
 * that check. One instance exists at a time: getOrCreate builds it on first use, and shutdown
 * requests SHUTTING_DOWN, stops the thread and drops it.
 */
package com.belrorix.android.apis.controllers.videocontroller

import android.content.Context
import com.belrorix.android.apis.controllers.videocontroller.sequences.ArchiveSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.InitialiseSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.NoOpSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.PublishSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.ShutdownSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.StartRecordingSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.VideoErrorSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.VideoSequence
import com.belrorix.android.apis.controllers.videocontroller.sequences.VideoStoppingSequence
import com.belrorix.android.apis.utils.threading.FuturePromise
import com.belrorix.android.apis.utils.threading.LooperThread
import java.lang.ref.WeakReference
import java.util.EnumSet

internal class VideoStateMachine private constructor(context: Context) {
    public val driver: VideoDriver = VideoDriver(context)
    /**
     * Holds the application context weakly so the singleton does not keep an activity alive.
     * transitionTo stops early once the reference is cleared.
     */
    private var contextRef: WeakReference<Context>
    private val thread: LooperThread
    /**
     * The sequence most recently posted to the looper thread.
     */
    private var posted: VideoSequence? = null
    private val blockingStates = EnumSet.of(
        VideoState.INITIALISING, VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR,
        VideoState.SHUTTING_DOWN
    )

    init {
        contextRef = WeakReference((context.applicationContext))
        thread = LooperThread().setName("VideoThread")
    }

    /**
     * isAccepted defaults to true. promise stays null when nothing was posted, as when the context
     * reference has been cleared.
     */
    class TransitionResult {
        var promise: FuturePromise<Boolean>? = null
        public var isAccepted: Boolean = true
    }

    @Synchronized
    fun transitionTo(state: VideoState, data: Long): TransitionResult {
        val context = contextRef.get() ?: return TransitionResult()
        val blocking = blockingStates.contains(state)

        var accept = true;
        var current: VideoSequence? = null
        if (blocking) {
            current = posted
            accept = VideoStateStore.getStore().setState(state);  // returns true or false indicating whether the new state transition was successful or not
            if (accept) {
                current?.cancel()
            }
        }
        val transition = TransitionResult()
        if (accept) {
            val sequence = createSequence(state)
            sequence.attach(context, driver)
            sequence.configure(blocking, data)

            // This is replaced on every accepted transition, so a driver failure requests
            // HANDLING_ERROR with the latest transition's data. HANDLING_ERROR is blocking and
            // goes through the same table.
            driver.cleanupAction = { transitionTo(VideoState.HANDLING_ERROR, data) }
            transition.isAccepted = true
            transition.promise = sequence.result
            posted = sequence
            thread.post(sequence)
        } else {
            transition.isAccepted = false
        }
        return transition
    }

    public fun requestState(state: VideoState): TransitionResult {
        return transitionTo(state, -1)
    }

    /**
     * States that need no work map to NoOpSequence. Because the when is used as an expression, a
     * new VideoState will not compile until it is mapped here.
     */
    private fun createSequence(state: VideoState): VideoSequence {
        return when (state) {
            VideoState.NOT_INITIALISED -> NoOpSequence()
            VideoState.INITIALISING -> InitialiseSequence()
            VideoState.IDLE -> NoOpSequence()
            VideoState.PREPARING_ARCHIVE -> ArchiveSequence()
            VideoState.ARCHIVE_READY -> NoOpSequence()
            VideoState.PUBLISHING -> PublishSequence()
            VideoState.STARTING_VIDEO -> StartRecordingSequence()
            VideoState.RECORDING_VIDEO -> NoOpSequence()
            VideoState.STOPPING_VIDEO -> VideoStoppingSequence()
            VideoState.HANDLING_ERROR -> VideoErrorSequence()
            VideoState.AFTER_ERROR -> NoOpSequence()
            VideoState.SHUTTING_DOWN -> ShutdownSequence()
        }
    }

    companion object VideoStateMachineCompanion {
        private var instance: VideoStateMachine? = null

        @Synchronized
        public fun getOrCreate(context: Context): VideoStateMachine {
            if (instance == null) {
                instance = VideoStateMachine(context)
            }
            return instance!!
        }

        /**
         * This does not reset the store; SHUTTING_DOWN passes from any state and allows only
         * NOT_INITIALISED after it. Clearing instance makes the next getOrCreate build a new
         * machine, driver and thread.
         */
        @Synchronized
        public fun shutdown(context: Context) {
            val machine = instance
            if (machine != null) {
                machine.contextRef = WeakReference(context)
            }
            machine?.requestState(VideoState.SHUTTING_DOWN)
            val thread: LooperThread? = machine?.thread
            thread?.shutdown()
            instance = null
        }
    }
}
