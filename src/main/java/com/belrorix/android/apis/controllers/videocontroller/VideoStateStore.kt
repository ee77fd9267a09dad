/*
 * Holds the single current video state and the table of which state may follow which, and notifies
 * registered listeners when an accepted change alters the state. VideoStateMachine writes blocking
 * states through setState and acts only when it returns true. The timestamp carries the call id
 * that VideoController records and reads. Companion helpers read the org video flag and sort the
 * current state into starting, active and inactive groups.
 */
package com.belrorix.android.apis.controllers.videocontroller

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicReference

internal class VideoStateStore private constructor() {
    /**
     * States accepted from any current state, whatever the table says.
     */
    private val alwaysAllowed = EnumSet.of(VideoState.SHUTTING_DOWN)
    private val notifier = StateNotifier()

    // current state
    private val state = AtomicReference(VideoState.NOT_INITIALISED)

    /**
     * Call id of the last accepted start or publish, or -1 when none. It is not guarded by the
     * class lock.
     */
    public var timestamp: Long = -1
        set
        (value) {
            field = value
        }
        get() {
            return field
        }

    companion object VideoStateStoreCompanion {
        private val instance: Lazy<VideoStateStore> = lazy(::createInstance)

        private fun createInstance(): VideoStateStore {
            return VideoStateStore()
        }

        public fun getStore(): VideoStateStore {
            return instance.value
        }

        public fun isEnabled(): Boolean {
            val config: ConfigurationStore = ConfigurationStore.getInstance()
            // org config flag 78 switches video support on
            return config.orgConfigs.flagCheck(CommonConsts.OrgConfigs.SOS_VIDEO_IS_ENABLED)
        }

        /**
         * True when the current state is outside inactiveStates, which holds all of activeStates
         * plus HANDLING_ERROR, NOT_INITIALISED and SHUTTING_DOWN.
         */
        public fun isActive(): Boolean {
            return !inactiveStates.contains(getStore().getState())
        }

        public fun isStarting(): Boolean {
            return activeStates.contains(getStore().getState())
        }

        /**
         * Listeners are stored under the same key string that StateNotifier reads back, so the two
         * strings must match.
         */
        public fun addListener(stateListener: VideoStateListener) {
            getStore().notifier.register("VideoStateEvent", stateListener)
        }

        public fun removeListener(stateListener: VideoStateListener) {
            getStore().notifier.unregister("VideoStateEvent", stateListener)
        }

        private val startingStates =
            EnumSet.of(
                VideoState.PREPARING_ARCHIVE, VideoState.PUBLISHING,
                VideoState.STARTING_VIDEO
            )

        private val activeStates: Set<VideoState> = startingStates + VideoState.RECORDING_VIDEO

        private val inactiveStates: Set<VideoState> =
            (activeStates union EnumSet.of(
                VideoState.HANDLING_ERROR,
                VideoState.NOT_INITIALISED, VideoState.SHUTTING_DOWN
            ))
    }

    interface VideoStateListener {
        fun onStateChange(state: VideoState)
    }

    private inner class StateNotifier :
        WeakRegister<VideoStateListener>(true) {
        /**
         * The state is read at notify time, so a listener may see a state newer than the change
         * that triggered the call.
         */
        fun notifyListeners() {
            val state = getState()
            val listeners =
                getCallees("VideoStateEvent")
            for (listener in listeners) {
                listener.onStateChange(state)
            }
        }
    }

    /**
     * Synchronized so the table check and the write happen as one step. Example: from
     * STARTING_VIDEO, RECORDING_VIDEO passes while IDLE is refused.
     */
    @Synchronized
    private fun trySetState(newState: VideoState): Boolean {
        val normal = getAllowedTransitions(getState()).contains(newState)
        val allowed = alwaysAllowed.contains(newState) || normal
        if (allowed) {
            state.set(newState)
        }
        return allowed
    }

    /**
     * Only IDLE lists itself as a next state. SHUTTING_DOWN is in none of the sets and enters only
     * through alwaysAllowed.
     */
    private fun getAllowedTransitions(curState: VideoState): Set<VideoState> {
        return when (curState) {
            VideoState.IDLE -> EnumSet.of(
                VideoState.PREPARING_ARCHIVE,
                VideoState.STARTING_VIDEO, VideoState.IDLE
            )

            VideoState.NOT_INITIALISED -> EnumSet.of(VideoState.INITIALISING)
            VideoState.INITIALISING -> EnumSet.of(
                VideoState.IDLE,
                VideoState.NOT_INITIALISED
            )

            VideoState.PREPARING_ARCHIVE -> EnumSet.of(
                VideoState.ARCHIVE_READY,
                VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR
            )

            VideoState.ARCHIVE_READY -> EnumSet.of(
                VideoState.PUBLISHING, VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR
            )

            VideoState.PUBLISHING -> EnumSet.of(
                VideoState.RECORDING_VIDEO, VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR
            )

            VideoState.STARTING_VIDEO -> EnumSet.of(
                VideoState.RECORDING_VIDEO, VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR
            )

            VideoState.RECORDING_VIDEO -> EnumSet.of(
                VideoState.STOPPING_VIDEO, VideoState.HANDLING_ERROR
            )

            VideoState.STOPPING_VIDEO -> EnumSet.of(VideoState.IDLE)
            VideoState.HANDLING_ERROR -> EnumSet.of(VideoState.IDLE, VideoState.AFTER_ERROR)
            VideoState.AFTER_ERROR -> EnumSet.of(
                VideoState.IDLE, VideoState.INITIALISING,
                VideoState.PREPARING_ARCHIVE, VideoState.STARTING_VIDEO
            )

            VideoState.SHUTTING_DOWN -> EnumSet.of(VideoState.NOT_INITIALISED)
        }
    }

    public fun getState(): VideoState {
        return state.get()
    }

    /**
     * The earlier value is read outside the lock, and listeners run only when the value actually
     * changes: IDLE to IDLE returns true without notifying.
     */
    public fun setState(newState: VideoState): Boolean {
        val current = state.get()
        val valid = trySetState(newState)
        if (valid && current != getState()) {
            notifier.notifyListeners()
        }
        return valid
    }

    @Synchronized
    public fun reset() {
        notifier.clear()
        state.set(VideoState.NOT_INITIALISED)
    }
}
