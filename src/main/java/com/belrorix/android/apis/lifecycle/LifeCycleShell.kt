/*
 * Coordinates app lifecycle sequences such as boot, setup and logout through a lazily created
 * singleton. startSequence builds a sequence from the factory and launches it on a shared scope.
 * runSequenceInternal then checks the active type filter and a per-type state tracker before
 * executing it. Each state change goes to StateListeners, which addSequenceCallback uses to run
 * code once a type reaches a final state. Sequences that fail with a retriable prognosis, or that
 * the filter blocks outside logout, are queued and rerun when connectivity reports the internet
 * reachable. logout narrows the filter to LOGOUT and resets all tracked state after that sequence
 * ends.
 */
package com.belrorix.android.apis.lifecycle

import android.content.Context
import android.os.Bundle
import androidx.work.WorkManager
import com.belrorix.android.apis.lifecycle.sequences.LogoutSequence
import com.belrorix.android.apis.lifecycle.sequences.NoOpSequence
import com.belrorix.android.apis.lifecycle.sequences.Sequence
import com.belrorix.android.apis.lifecycle.sequences.Sequence.FaultPrognosis.MAY_RETRY_SIMILAR
import com.belrorix.android.apis.lifecycle.sequences.Sequence.FaultPrognosis.NEVER_RETRY_SUCH_SEQUENCES
import com.belrorix.android.apis.lifecycle.sequences.Sequence.FaultPrognosis.RETRIABLE
import com.belrorix.android.apis.lifecycle.sequences.SequenceState
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.FAILED
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.FAILED_AND_DONT_TRY_SUCH_AGAIN
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.FINISHED
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.NOT_STARTED
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.RUNNING
import com.belrorix.android.apis.lifecycle.sequences.SequenceState.STARTING
import com.belrorix.android.apis.lifecycle.sequences.SequenceType
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.BOOT
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.LOGOUT
import com.belrorix.android.apis.lifecycle.sequences.SequenceType.SETUP
import com.belrorix.android.apis.lifecycle.sequences.ServiceRestartSequence
import com.belrorix.android.apis.lifecycle.sequences.SetupSequence
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.communication.CommunicationMonitor.NetworkEvents
import com.belrorix.android.apis.model.communication.ConnectivityStatus
import com.belrorix.android.apis.model.communication.ConnectivityStatus.INTERNET_REACHABLE
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.utils.callbacks.SubscriberRegistry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.Stopwatch
import app.coroutines.ManagedScope
import factories.SequenceFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ConcurrentSkipListSet

class LifeCycleShell private constructor() {

    companion object {
        /**
         * Created on first use of getInstance, so the init block only runs at that moment.
         */
        private val instance: Lazy<LifeCycleShell> = lazy { LifeCycleShell() }
        fun getInstance() = instance.value

        /**
         * Reads through getInstance, so touching it also creates the singleton.
         */
        val registrar get() = getInstance().registrar

        private fun onBundleStart(bundle: Bundle) = registrar.dispatchStartingShutdown(bundle)
        private fun onBundleStop(bundle: Bundle) = registrar.dispatchShutdownComplete(bundle)

        /**
         * A sequence is blocked when its type is missing from the allowed set. For example, with
         * BOOT and SETUP allowed, a LOGOUT sequence is blocked.
         */
        private class SequenceTypeFilter(
            private val allowOnlyStates: Set<SequenceType>,
        ) {
            constructor(vararg seqTypes: SequenceType) : this(seqTypes.toSet())

            fun isBlocked(sequence: Sequence) =
                sequence.type !in allowOnlyStates

            override fun toString() =
                "[${allowOnlyStates.joinToString(", ")}]"
        }

        /**
         * The scope, the filters and activeFilter live in the companion and are shared by every
         * call on the singleton.
         */
        private val scope = ManagedScope(ManagedScope.newSinglePool("LifeCycle"))

        private val bootSequenceOnly =
            SequenceTypeFilter(BOOT, SETUP)

        private val setupSequenceOnly =
            SequenceTypeFilter(SETUP)

        private val logoutSequenceOnly =
            SequenceTypeFilter(LOGOUT)

        private val noFilter =
            SequenceTypeFilter(SequenceType.values().toSet())

        private var activeFilter: SequenceTypeFilter = noFilter

        val isLogoutActive get() = activeFilter == logoutSequenceOnly

        /**
         * For these types, a second run is refused unless the type is NOT_STARTED or FAILED.
         */
        private val sequentialSequences = setOf(BOOT, SETUP)

        /**
         * Blocked sequences of these types never trigger an automatic SETUP run.
         */
        private val typesWithDependents = setOf(BOOT, SETUP, LOGOUT)

        /**
         * Reaching any of these states counts as finished for listeners, so callbacks also fire on
         * failure.
         */
        private val targetStates = setOf(FINISHED, FAILED_AND_DONT_TRY_SUCH_AGAIN, FAILED)

        //region Quick access
        fun hasAcceptedEula(context: Context): Boolean {
            val cfg = ConfigurationStore.restoreAndGet(context)
            // All three checks must pass; the preference defaults to false when it was never
            // written.
            return cfg.serverDetails.isValid() && cfg.userDetails.isValid() && Prefs.read(context, "UserAcceptedEula", false)
        }
        //endregion

        fun addSequenceCallback(sequenceType: SequenceType, callback: () -> Unit): String =
            getInstance().stateListeners.addSubscriber { type, _, isFinished ->
                if (isFinished && type == sequenceType) callback()
            }
    }

    class StateListeners : SubscriberRegistry<(SequenceType, SequenceState, Boolean) -> Unit>() {
        fun notifyListeners(
            sequenceType: SequenceType,
            state: SequenceState,
            isFinished: Boolean,
        ) {
            // Calls each subscriber with the same arguments, in the order getSubscriberList
            // returns them.
            getSubscriberList().forEach { it(sequenceType, state, isFinished) }
        }
    }

    val stateListeners = StateListeners()

    private fun startLoginScreen(
        kickedOut: Boolean,
        context: Context,
    ) {
        launchUI {
            try {
                // The extra string asks the splash screen to show the kicked-away message.
                if (kickedOut) Navigators.startSplashActivity(context, "ShowKickedAwayMessage")
                else Navigators.startSplashActivity(context)
            } catch (e: Exception) {
            }
        }
    }

    private val registrar = LifeCycleRegistrar()

    private val retryQueue = ConcurrentLinkedQueue<Sequence>()

    /**
     * Types that finished successfully. isTypeAvailable reads this set, and resetState empties it.
     */
    private val completedTypes = ConcurrentSkipListSet<SequenceType>()

    @Synchronized
    fun createSequence(context: Context, type: SequenceType): Sequence =
        try {
            // If the factory throws, a NoOpSequence of the same type is returned instead, so
            // callers always get a sequence.
            SequenceFactory.create(context, type)
        } catch (e: Exception) {
            NoOpSequence(context, type)
        }

    /**
     * Clears the state tracker, so every type reads as NOT_STARTED again. activeFilter is not
     * reset here.
     */
    fun resetState() {
        registrar.clear()
        stateListeners.clearSubscribers()
        completedTypes.clear()
        retryQueue.clear()
        sequenceManager.clear()
    }

    fun startSequence(
        context: Context,
        type: SequenceType,
        extras: Bundle? = Bundle(),
    ) {
        createSequence(context, type).apply {
            // The caller's extras replace whatever the factory set; the default is an empty
            // Bundle.
            this.extras = extras
            runSequence(this)
        }
    }

    fun runSequence(sequence: Sequence) {
        // The tag is the runtime class name, for example SetupSequence.
        sequence.tag = sequence.javaClass.simpleName
        scope.launch {
            sequence.runSequenceInternal()
        }
    }

    private val networkListener = object : NetworkEvents {
        override fun onNetworkConnectivityChange(status: ConnectivityStatus) {
            // Other connectivity statuses are ignored; queued sequences wait for the next
            // reachable event.
            if (status == INTERNET_REACHABLE) retryAllFailedSequences()
        }
    }

    private fun retryAllFailedSequences() {
        scope.launch {
            // Use a Set to run each sequence type just once.
            val dedupSet = mutableSetOf<SequenceType>()
            // Drains the queue fully. A second entry of an already seen type is polled and
            // dropped, not requeued.
            while (true) {
                val sequence = retryQueue.poll() ?: break
                if (dedupSet.add(sequence.type)) runSequence(sequence)
            }
        }
    }

    private suspend fun Sequence.runSequenceInternal() {
        Stopwatch()
        if (activeFilter.isBlocked(this)) {
            // While logout is active, blocked sequences are dropped, not queued, so they are not
            // retried afterwards.
            if (!isLogoutActive) retryQueue.add(this)
            // A blocked type outside BOOT, SETUP and LOGOUT triggers a SETUP run, unless SETUP has
            // already completed.
            if (!isLogoutActive && type !in typesWithDependents) {
                if (isTypeAvailable(SETUP)) {
                    val context = context.applicationContext
                    if (isTypeAvailable(SETUP)) runSequence(createSequence(context, SETUP))
                }
            }
            return
        }
        // Example: if BOOT is RUNNING or FINISHED, another BOOT returns here without changing
        // state.
        if (type in sequentialSequences && getSequenceState(type) !in setOf(NOT_STARTED, FAILED)) {
            return
        }
        // Atomic compare-and-set. A type that is already STARTING, RUNNING or
        // FAILED_AND_DONT_TRY_SUCH_AGAIN stays put, and the run stops.
        if (!setSequenceState(type, STARTING, NOT_STARTED, FINISHED, FAILED)) return
        runCatching {
            // Called with no allowed states, so it sets RUNNING unconditionally.
            setSequenceState(type, RUNNING)
            execute()
            // Logout shuts the monitor down with its listeners, and SETUP starts it again, so the
            // network listener is registered anew.
            if (this is SetupSequence) CommunicationMonitor.register(networkListener)
            // The filter changes after execute succeeds, or after LOGOUT fails. After LOGOUT only BOOT and SETUP may
            // run. After ServiceRestartSequence only SETUP may run, unless SETUP has already
            // finished.
            activeFilter = when (this) {
                is LogoutSequence -> bootSequenceOnly
                is ServiceRestartSequence -> if (isSetupFinished) noFilter else setupSequenceOnly
                is SetupSequence -> noFilter
                else -> noFilter
            }
            // completedTypes is only updated on this successful path, so failed types stay
            // available.
            setSequenceState(type, FINISHED)
            completedTypes.add(type)
        }.onFailure {
            // A failed logout still leaves only BOOT and SETUP runnable, the same as a successful
            // one.
            if (this is LogoutSequence) activeFilter = bootSequenceOnly
            runCatching {
                // Exceptions that are not SequenceFaultException always map to FAILED. Only
                // RETRIABLE faults are queued for the network retry.
                setSequenceState(type,
                    if (it !is Sequence.SequenceFaultException) FAILED else when (it.prognosis) {
                        MAY_RETRY_SIMILAR -> FAILED
                        RETRIABLE -> FAILED.also { retryQueue.add(this) }
                        NEVER_RETRY_SUCH_SEQUENCES -> FAILED_AND_DONT_TRY_SUCH_AGAIN
                    }
                )
            }.onFailure {
                // If even the state update throws, onReset still runs before the error is
                // rethrown, which skips the final onReset below.
                runCatching {
                    onReset()
                }
                throw it
            }
        }
        runCatching {
            // Runs after both success and a handled failure; its own exceptions are swallowed.
            onReset()
        }
    }

    private val isSetupFinished
        get() = getSequenceState(SETUP) == FINISHED

    private fun onSequenceStateChange(type: SequenceType, state: SequenceState) {
        // Listeners are notified asynchronously on the scope, not on the thread that changed the
        // state.
        scope.launch {
            stateListeners.notifyListeners(type, state, state in targetStates)
        }
    }

    // region State Tracking
    class SequenceStateTracker(
        private val onStateChange: (SequenceType, SequenceState) -> Unit,
    ) {
        private val states = ConcurrentHashMap<SequenceType, SequenceState>()

        fun clear() = states.clear()

        /**
         * Synchronized so the state check and the write happen as one step for concurrent callers.
         */
        @Synchronized
        fun setState(
            type: SequenceType,
            state: SequenceState,
            ifStatesAre: Array<out SequenceState>? = null,
        ) = if (ifStatesAre.isNullOrEmpty() || getState(type) in ifStatesAre) {
            states[type] = state
            onStateChange(type, state)
            true
        } else {
            false
        }

        fun getState(
            type: SequenceType,
        ) = states.putIfAbsent(type, SequenceState.NOT_STARTED) ?: SequenceState.NOT_STARTED
    }

    private val sequenceManager = SequenceStateTracker(::onSequenceStateChange)

    private fun getSequenceState(sequenceType: SequenceType) =
        sequenceManager.getState(sequenceType)

    private fun setSequenceState(
        sequenceType: SequenceType,
        state: SequenceState,
        vararg ifStates: SequenceState,
    ) = sequenceManager.setState(sequenceType, state, ifStates)
    // endregion State Tracking

    init {
        // Registers before resetState. resetState does not touch CommunicationMonitor, so the
        // listener stays registered.
        CommunicationMonitor.register(networkListener)
        resetState()
    }

    @Synchronized
    fun isTypeAvailable(type: SequenceType) =
        type !in completedTypes

    /**
     * @param kickedOut: When true, the login screen shows the kicked-away message.
     */
    fun logout(
        context: Context,
        kickedOut: Boolean,
        verbatimReason: String,
    ) {
        activeFilter = logoutSequenceOnly                       // No other sequences can start after this.
        // Drops all earlier subscribers, so the LOGOUT callback added next is the only one.
        stateListeners.clearSubscribers()
        val bundle = Bundle().apply {
            putBoolean("KickedOut", kickedOut)
            putString("LogoutReason", verbatimReason)
        }
        onBundleStart(bundle)
        // Runs once LOGOUT reaches any final state, so the login screen opens even if logout
        // fails.
        addSequenceCallback(LOGOUT) {
            startLoginScreen(kickedOut, context)
            onBundleStop(bundle).await()
            // Clears subscribers again, including this callback, and all sequence state.
            resetState()
            CommunicationMonitor.unregister(networkListener)
            WorkManager.getInstance(context).cancelAllWork()
        }
        // The same bundle is passed to the registrar and to the sequence as extras.
        startSequence(context.applicationContext, LOGOUT, bundle)
    }
}
