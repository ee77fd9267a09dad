/*
 * Keeps the device user's SOS state as one observable PanicState. Each real change updates the
 * countdown start, the SOS flag in the stored user details and the system panic flag, then
 * notifies the state listeners. A user SOS usually goes from ROUTINE to COUNTDOWN in
 * startCountdown, whose timer calls startSosByUser. That moves to MOVING_TO_PANIC and posts an
 * incident upsert with exponential back-off, and a positive incident id from the server or from an
 * active mission in SOS status is saved in Prefs and moves the state to PANIC. The number to dial
 * comes from organization configuration, Prefs and a location-aware server lookup, unless a forced
 * call centre is set. A lazily created singleton from getInstance, it is torn down by shutdown.
 */
package com.belrorix.android.apis.model.panic

import android.content.Context
import android.location.Location
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import chatevents.IncomingChatMessagesEvent
import app.coroutines.ManagedScope
import device.DeviceInfo
import app.http.headers.ifNull
import app.phone.PhoneDialer
import app.presence.ContactLists
import app.presence.ContactRoster
import voipevents.ContactTransmissionChangedEvent as ContactTransmissionChangeEvent
import time.Clock
import app.timer.SosTimer
import app.util3.Md5Hasher
import com.belrorix.android.apis.features.channels.model.IncidentChannel
import com.belrorix.android.apis.features.channels.repo.ChannelsRepo
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.location.OnLocationListener
import com.belrorix.android.apis.model.panic.repository.CancelSosRepository
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.model.systemstate.SystemStateCallback
import com.belrorix.android.apis.model.systemstate.SystemStateRegistrar
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.callbacks.RunnableCallbacks
import com.belrorix.android.apis.utils.callbacks.WeakRegister
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.controlflow.Retry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.pelberen.sdk.models.Connectivity
import geo.ageMillis
import geo.hasValidCoordinates
import json.JsonObjectBuilder
import json.JsonParser
import json.JsonSerializable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response
import util.drain
import java.lang.ref.WeakReference
import java.util.EnumSet
import java.util.HashSet
import java.util.TimerTask
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * Coordinates SOS in-mission state, call-centre resolution, and PTT (pelberen) connectivity.
 */
class PanicModel private constructor(context: Context) : KoinComponent, ChannelsRepo.Callback {

    /**
     * inject() returns a Lazy, and reading it.value inside also resolves the repository at once,
     * so ChannelsRepo gets this model as its callback as soon as the field is initialised.
     */
    private val channelsRepo: ChannelsRepo by inject<ChannelsRepo>().also { it.value.setCallback(this) }
    private val cancelSosRepository: CancelSosRepository by inject()

    /**
     * The observer runs after the new value is stored, so isPanic() and sosIncidentId inside it
     * already see the new state; listeners are only called when the value really changed.
     */
    var state: PanicState by Delegates.observable(PanicState.ROUTINE) { _, oldState, newState ->
        // Applies the side effects of a state change; returns false when nothing changed.
        @Synchronized
        fun criticalSection(): Boolean {
            if (oldState == newState) {
                return false
            }
            // Any move other than into COUNTDOWN resets the start to -1, so getCountdownDeadline
            // cannot report an old deadline.
            countdownStart = if (newState == PanicState.COUNTDOWN) System.currentTimeMillis() else -1L
            if (newState == PanicState.ROUTINE) {
                // Only leaving a countdown for ROUTINE stops the timer and clears the system panic
                // flag; other routes into ROUTINE only clear the SOS flag in the user details.
                if (oldState == PanicState.COUNTDOWN) {
                    abortCountdownInternal()
                }
                setUserInSosInConfig(false)
            }
            // Panic states and MOVING_TO_ROUTINE both record the user as in SOS in the stored
            // configuration.
            if (isInPanic() || newState == PanicState.MOVING_TO_ROUTINE) {
                setUserInSosInConfig(true)
            }
            return true
        }
        if (criticalSection()) {
            // Listeners are notified only after the side effects above have been applied.
            panicStateRegistrar.call(oldState, newState)
        }
    }
    /**
     * Every assignment is replaced by the forced details while they are set, so a server lookup
     * cannot override a call centre chosen with forceCallCentre.
     */
    var callCentre: CallCentreDetails? = null
        private set(value) {
            field = forcedCallCentreDetails ?: value
        }
    private var forcedCallCentreDetails: CallCentreDetails? = null
    /**
     * These two fields feed isInSosAbortingProcess; abortSuccess clears the flag and stamps the
     * time.
     */
    private var inSosAbortingProcess: Boolean = false
    private var lastAbortedSosAt: Long = 0
    private var incidentChannel: IncidentChannel? = null
    val incomingPttLiveData: MutableLiveData<IncomingPttUiModel> = MutableLiveData()
    /**
     * -1 means no countdown is running.
     */
    private var countdownStart: Long = -1
    internal val panicStateRegistrar = StateChangeRegister()
    private val callCentreRegistrar = RunnableCallbacks()
    private val sosTimer: SosTimer = SosTimer("PanicTimer")
    internal val coroutine: ManagedScope = ManagedScope(2, "PanicContext")
    /**
     * Jobs that cancelPendingSendingJobs cancels together; startJobs holds both the outer launch
     * and the retry deferred of each SOS start.
     */
    private val abortJobs: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue<Job>()
    internal val startJobs: ConcurrentLinkedQueue<Job> = ConcurrentLinkedQueue<Job>()
    private val locationFacade: LocationFacade
    /**
     * Nullable so shutdown can unregister it and drop the reference.
     */
    private var locationHandler: LocationHandler? = LocationHandler()
    internal val onCommunicationEvent = CommEventRegistrar()
    val context: Context?
        get() = contextRef?.get()
    private val contextRef: WeakReference<Context>
    /**
     * Incident ids already dialled, persisted as a comma list under INCIDENTS_EVER_DIALED and
     * reloaded by restoreDialState.
     */
    private val incidentsEverDialed = HashSet<Long>()
    private var systemStateListener: OnSystemStateListener? = OnSystemStateListener()

    /**
     * From MOVING_TO_PANIC or BRACING_FOR_PANIC the in-flight start requests are cancelled too;
     * from COUNTDOWN the state observer stops the timer. Assigning the same state in other cases
     * triggers nothing, because the observer ignores unchanged values.
     */
    @Synchronized
    fun abortCountdown() {
        state = when (state) {
            PanicState.MOVING_TO_PANIC,
            PanicState.BRACING_FOR_PANIC -> {
                cancelPendingSendingJobs()
                PanicState.ROUTINE
            }

            PanicState.COUNTDOWN -> PanicState.ROUTINE
            else -> state // Do nothing.
        }
    }

    @Synchronized
    private fun abortCountdownInternal() {
        SystemState.getInstance().setPanic(false, false)
        cleanupSosTimer()
    }

    /**
     * Both cancellation arguments are passed as null.
     */
    suspend fun abortSosWithoutPasswordOrReason(): Response<Unit> =
        cancelSosRepository.cancelSos(null, null)

    /**
     * Returns without effect if the application context is gone. Otherwise it marks the user as
     * not in SOS, clears the system panic flag and the stored incident id, leaves the SOS
     * exceptional state, notifies success, and stamps the abort time so isInSosAbortingProcess
     * keeps reporting true briefly.
     */
    fun abortSuccess() {
        val context = this.context ?: return
        val configurationStore: ConfigurationStore = ConfigurationStore.getInstance()
        UserDetailsFetcher().deferredRefreshUserDetails(context)
        configurationStore.setUserDetails(
            context,
            configurationStore.userDetails.setUserInSos(false),
            true
        )
        SystemState.getInstance().setPanic(
            false,
            false,
        )
        state = PanicState.ROUTINE
        Prefs.write(context, Companion.LAST_SOS_INCIDENT_ID_PREF_KEY, -1L)
        IncommunicadoManager.setIsInExceptionalState(
            IncommunicadoManager.ExceptionalReasons.SOS,
            false
        )
        onCommunicationEvent.call(Companion.COMMUNICATION_EVENT_SUCCESS)
        inSosAbortingProcess = false
        lastAbortedSosAt = Clock.now() // just disable spurious events for a while.
    }

    fun addOnCallCentreListener(listener: Runnable) {
        callCentreRegistrar.register(Companion.CALL_CENTRE_CHANGE_EVENT, listener)
    }

    /**
     * The same listener is registered under both keys, so it gets state changes as well as
     * incident-id and single-failure notices; removeOnStateChange removes both.
     */
    fun addOnStateChange(onStateChange: IPanicStateListener): PanicModel {
        panicStateRegistrar.register(Companion.ON_STATE_CHANGE_EVENT, onStateChange)
        panicStateRegistrar.register(Companion.ON_INCIDENT_ID_EXISTS_EVENT, onStateChange)
        return this
    }

    /**
     * Dropping the channel makes startTalk and stopTalk return without talking until initPtt runs
     * again.
     */
    fun closePtt() {
        incidentChannel = null
        channelsRepo.setSosIncidentId(null)
    }

    /**
     * Dial the emergency number, at most once per SOS incident.
     */
    fun dialEmergencyNumber(fromContext: Context? = null) {
        // -1 unless the state is a panic state, see sosIncidentId.
        val sosIncident: Long = this.sosIncidentId
        val ctx = fromContext ?: context ?: return
        // Already dialled for this incident.
        if (sosIncident >= 0 && incidentsEverDialed.contains(sosIncident)) {
            return
        }
        // getTheDefaultPhoneNumber is evaluated as an argument even when a call-centre number
        // exists, so it may also rewrite the stored default.
        val number = ifNull(callCentre?.number, getTheDefaultPhoneNumber(ctx))
        if ((number.length) > 0) {
            // Only a successful dial for a positive incident id is remembered and persisted; a
            // failed dial can be retried.
            if (PhoneDialer.dialNumber(ctx, number) && (sosIncident > 0)) {
                incidentsEverDialed.add(sosIncident)
                saveDialState(ctx)
            }
        }
    }

    /**
     * A missing or incomplete call centre is first replaced by the default number, so dialling
     * works before the server answers. The more precise lookup then runs in the background.
     */
    fun findCallCentre(): PanicModel {
        val context = this.context ?: return this
        val callCentre: CallCentreDetails? = this.callCentre
        if (callCentre == null || callCentre.isEmpty()) {
            this.callCentre = CallCentreDetails("", getTheDefaultPhoneNumber(context))
        }
        // If possible, try to find the more precise call-centre by contacting the server.
        locationFacade.triggerLocationReadoutWithoutSending()
        // The org value is a number of minutes. For "10" the limit is 10 × 60,000 = 600,000 ms; a
        // missing or non-numeric value gives 0, so every cached location counts as too old.
        val acceptableCacheTime: Long = ConfigurationStore.getInstance().orgConfigs[
            ORG_CONFIG_CALL_CENTRE_LOCATION_MAX_AGE_MIN
        ]?.toLongOrNull() ?: 0
        // Runs on a coroutine because resolveCallCentre makes a blocking HTTP request.
        JMCoroutines.launch {
            var location = locationFacade.bestLocation()
            if (location == null ||
                location.ageMillis() >= acceptableCacheTime * 60_000L
            ) {
                // The cached location is missing or too old: wait up to 3 s for a better one.
                location = locationFacade.bestLocation(3000)
            }
            resolveCallCentre(location)
        }
        return this
    }

    /**
     * Change the call centre to one set by the user. It stays in effect until it is cleared
     * with a null number.
     */
    fun forceCallCentre(name: String?, number: String?) {
        // A null number clears both fields, so callCentre stays null until the next findCallCentre
        // or lookup assigns one.
        if (number == null) {
            forcedCallCentreDetails = null
            callCentre = null
        } else {
            // The forced value is stored before the assignment so the setter keeps it.
            val callCentreDetails = CallCentreDetails(name, number)
            forcedCallCentreDetails = callCentreDetails
            callCentre = callCentreDetails
        }
    }

    @Synchronized
    fun getCountdownDeadline(): Long {
        // COUNTDOWN_TIME is in seconds: a countdown started at 1,000,000 ms ends at 1,000,000 + 5
        // × 1000 = 1,005,000 ms.
        return if (state === PanicState.COUNTDOWN) {
            countdownStart + Companion.COUNTDOWN_TIME * 1000
        } else {
            -1
        }
    }

    val sosIncidentId: Long
        get() {
            // The stored id is only read in panic states; a missing preference also yields -1.
            return if (state.isPanic) {
                Prefs.read(context, Companion.LAST_SOS_INCIDENT_ID_PREF_KEY, -1L)
            } else {
                -1
            }
        }

    /**
     * Connect to the PTT channel corresponding to an SOS incident.
     */
    suspend fun initPtt(incident: Long?): Boolean {
        // Returns true only when the repository finds a channel for the incident; otherwise the
        // repository's SOS id is set to null.
        if (incident == null) {
            return false
        }
        incidentChannel = channelsRepo.getIncidentChannelId(incident)
        channelsRepo.setCallback(this)
        channelsRepo.setSosIncidentId(incidentChannel?.externalId)
        return incidentChannel != null
    }

    fun isInPanic(): Boolean {
        return state.isPanic
    }

    fun isInSosAbortingProcess(): Boolean {
        // For a short while after an abort completes we still report being in abort.
        return inSosAbortingProcess || Clock.elapsedSince(lastAbortedSosAt) < 3
    }

    fun isPendingPanicActive(): Boolean {
        return Prefs.read(context, Companion.PENDING_SOS_IS_CHECKED, false)
    }

    /**
     * The when has no else, so a new Connectivity value must be handled here to compile; only
     * Connecting_Chat and Connected count as connected.
     */
    val isPttConnected: Boolean
        get() {
            val connectivity = channelsRepo.getConnectivity()
            val result = when (connectivity) {
                Connectivity.Connecting_Chat, Connectivity.Connected -> true
                Connectivity.Offline -> false
                Connectivity.No_Internet -> false
                Connectivity.Connecting_Voice -> false
                Connectivity.Unknown -> false
                Connectivity.Connecting -> false
            }
            return result
        }

    /**
     * The channel, contact and chat callbacks of ChannelsRepo.Callback have no effect here; only
     * transmission events are used.
     */
    override fun onChannelActive(channelId: String) {
    }

    override fun onChannelsChanged() {
    }

    override fun onContactsAdded(newContacts: ContactLists?) {
    }

    override fun onContactsRemoved(removed: ContactRoster?) {
    }

    override fun onIncomingChat(incomingChatMessagesEvent: IncomingChatMessagesEvent) {
    }

    // Intercept a subset of the PTT events
    override fun onIncomingPtt(contactTransmissionChangeEvent: ContactTransmissionChangeEvent) {
        // When no incident channel is joined, the contact id is compared with null.
        val currentChannel: Boolean = contactTransmissionChangeEvent.contactId == incidentChannel?.externalId
        val incomingUiModel = IncomingPttUiModel(
            contactTransmissionChangeEvent.displayName,
            contactTransmissionChangeEvent.isIncoming,
            contactTransmissionChangeEvent.transmissionType,
            currentChannel
        )
        // postValue can be called from any thread; LiveData delivers on the main thread and rapid
        // posts may merge into the last value.
        incomingPttLiveData.postValue(incomingUiModel)
    }

    /**
     * The SOS exceptional state is entered whatever the state; only BRACING_FOR_PANIC moves to
     * COUNTDOWN, and unlike startCountdown no timer is scheduled.
     */
    fun prepareCountDown() {
        IncommunicadoManager.setIsInExceptionalState(IncommunicadoManager.ExceptionalReasons.SOS, true)
        if (state == PanicState.BRACING_FOR_PANIC) {
            state = PanicState.COUNTDOWN
            countdownStart = System.currentTimeMillis()
        }
    }

    /**
     * Receives the SOS communication events (success, temporary failure, final failure).
     */
    fun interface CommEventListener {
        fun onCommEvent(event: String?)
    }

    /**
     * The org configuration value wins and is copied into Prefs when it differs, so the stored
     * copy serves when the configuration is empty. With neither, the result is "".
     */
    private fun getTheDefaultPhoneNumber(context: Context): String {
        val orgConfig = ConfigurationStore.getInstance().orgConfigs[
            ORG_CONFIG_DEFAULT_PHONE_NUMBER
        ]
        val prefNumber = Prefs.read(context, DEFAULT_EMERGENCY_PHONE_NUMBER, "")
        return if (orgConfig.isNullOrEmpty()) {
            prefNumber
        } else {
            if (orgConfig != prefNumber) {
                Prefs.write(context, DEFAULT_EMERGENCY_PHONE_NUMBER, orgConfig)
            }
            orgConfig
        }
    }

    private fun onAbortFails(abortSosListener: AbortSosListener?, message: String?) {
        abortSosListener?.onFailure(message)
    }

    /**
     * Clearing the stored id makes sosIncidentId read -1 before the listener is told of success.
     */
    private fun onAbortSucceeds(abortSosListener: AbortSosListener?) {
        Prefs.write(context, Companion.LAST_SOS_INCIDENT_ID_PREF_KEY, -1L)
        abortSosListener?.onSuccess()
        IncommunicadoManager.setIsInExceptionalState(
            IncommunicadoManager.ExceptionalReasons.SOS,
            false
        )
    }

    private fun registerCommEvent(event: String, listener: CommEventListener) {
        onCommunicationEvent.register(event, listener)
    }

    /**
     * Blocking HTTP GET with the user id, plus Lat and Long when the location is valid. On
     * success, missing fields fall back to the organization name and default number, and the
     * result is saved to Prefs. On failure those fallbacks are used without saving. Listeners are
     * notified in both cases.
     */
    private fun resolveCallCentre(location: Location?) {
        val context = this.context ?: return

        val configurationStore: ConfigurationStore = ConfigurationStore.getInstance()
        val url: Uri.Builder = UriComposer().appendPath("ControlCenter/EmergencyPhone/json/#org/#org")
            .appendQueryParameter("MobileUserID", configurationStore.userId.toString())
        if (location != null && location.hasValidCoordinates()) {
            url.appendQueryParameter("Lat", location.latitude.toString())
                .appendQueryParameter("Long", location.longitude.toString())
        } else {
            // No usable location yet: look the call centre up again once one arrives.
            locationHandler?.expectLocationWhenAvailable()
        }
        // Runs on the calling thread; findCallCentre calls it from a coroutine.
        val retcode: HttpRetcode = HttpTransceiver().get(url.toString())
        if (retcode.isSuccess) {
            val dataAsJson = retcode.dataAsJson
            val details = CallCentreDetails(
                ifNull(dataAsJson.optString("DisplayName"), configurationStore.userDetails.organizationName),
                ifNull(dataAsJson.optString("DispatchPhone"), getTheDefaultPhoneNumber(context))
            )
            details.saveToPrefs(context)
            callCentre = details
        } else {
            callCentre = CallCentreDetails(
                configurationStore.userDetails.organizationName,
                getTheDefaultPhoneNumber(context)
            )
        }
        callCentreRegistrar.call(Companion.CALL_CENTRE_CHANGE_EVENT)
    }

    /**
     * For a stored "12,34" the set gains 12 and 34; non-numeric entries become -1, an empty string
     * adds nothing, and a parse exception leaves whatever was added so far.
     */
    private fun restoreDialState(context: Context) {
        try {
            // Retrieve all the dialled incidents.
            val pastIncidentEvents = Prefs.read(context, Companion.INCIDENTS_EVER_DIALED, "")
            for (incidentString in pastIncidentEvents.split(",".toRegex()).dropLastWhile { it.isEmpty() }) {
                incidentsEverDialed.add(incidentString.toLongOrNull() ?: -1L)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Runs from init, before the instance is published, so no state listeners can be registered
     * yet. It seeds the call centre from the organization name and default number and subscribes
     * to system-state events. It then restores PANIC or ROUTINE from the SOS flag in the stored
     * user details.
     */
    private fun restoreThePanicState(context: Context) {
        val userDetails = ConfigurationStore.getInstance().userDetails
        callCentre = CallCentreDetails(userDetails.organizationName, getTheDefaultPhoneNumber(context))
        val systemStateRegistrar =
            (CallbackRegistry.instance.register(
                "SystemStateRegistrar",
                SystemStateRegistrar::class.java
            ) as SystemStateRegistrar)
        systemStateListener?.let { systemStateRegistrar.register("StateChangeEvent", it) }
        if (userDetails.isUserInSos) {
            val sosIncidentId: Long = sosIncidentId
            if (sosIncidentId <= 0) {
                // With no usable stored incident id, the first active mission in SOS status
                // supplies one, which is saved and pushed to the system panic flag.
                userDetails.activeMissions
                    .firstOrNull { it.userIncidentLastStatus == MISSION_STATUS_USER_IN_SOS }
                    ?.let {
                        Prefs.write(context, LAST_SOS_INCIDENT_ID_PREF_KEY, it.incidentId)
                        SystemState.getInstance().setPanic(
                            true,
                            true
                        )
                        panicStateRegistrar.onSosWithIncidentId(sosIncidentId)
                    }
            }
            state = PanicState.PANIC
            // Starts the background call-centre lookup for the restored SOS.
            findCallCentre()
        } else {
            state = PanicState.ROUTINE
        }
    }

    /**
     * Writes the ids joined with commas, e.g. {12, 34} becomes "12,34"; HashSet order is not
     * fixed, which restoreDialState does not depend on.
     */
    private fun saveDialState(context: Context) {
        val strBuilder = StringBuilder()
        var separator = ""
        for (incidentId in incidentsEverDialed) {
            strBuilder.append(separator)
            strBuilder.append(incidentId.toString())
            separator = ","
        }
        Prefs.write(context, INCIDENTS_EVER_DIALED, strBuilder.toString())
    }

    /**
     * The SOS flag and mission status are updated through setUserInSosInUserDetails, then the
     * details are stored; nothing is stored when the context is gone.
     */
    private fun setUserInSosInConfig(isUserInSos: Boolean) {
        val userDetails: UserDetails = ConfigurationStore.getInstance().userDetails
        setUserInSosInUserDetails(isUserInSos)
        ConfigurationStore.getInstance().setUserDetails(context ?: return, userDetails, true)
    }

    /**
     * Only ROUTINE starts a countdown; the SOS exceptional state is entered even when it returns
     * false.
     */
    @Synchronized
    fun startCountdown(addressResult: AddressResult? = null): Boolean {
        IncommunicadoManager.setIsInExceptionalState(IncommunicadoManager.ExceptionalReasons.SOS, true)
        if (state === PanicState.ROUTINE) {
            // Clears any earlier schedule so only one pending SOS start exists.
            cleanupSosTimer()
            state = PanicState.COUNTDOWN
            countdownStart = System.currentTimeMillis()
            // After COUNTDOWN_TIME × 1000 = 5000 ms the task hops to the UI and calls
            // startSosByUser with normalSos, which sends only if the state still allows a start.
            sosTimer.schedule(
                object : TimerTask() {
                    override fun run() {
                        launchUI {
                            startSosByUser(normalSos, addressResult)
                        }
                    }
                },
                COUNTDOWN_TIME * 1000)
            return true
        }
        return false
    }

    /**
     * Purges cancelled tasks, then stops the timer.
     */
    @Synchronized
    private fun cleanupSosTimer() {
        sosTimer.purge()
        sosTimer.stop()
    }

    /**
     * Non-positive ids and calls made while already in PANIC are ignored, so listeners get one
     * incident-id notice per entry into PANIC.
     */
    @Synchronized
    fun reportStartedSos(context: Context, incidentId: Long, propagateToSystemState: Boolean = true) {
        if (state != PanicState.PANIC &&
            incidentId > 0
        ) {
            applyIncidentIdPanic(context, incidentId, propagateToSystemState)
        }
    }

    /**
     * ROUTINE with true moves to BRACING_FOR_PANIC, and BRACING_FOR_PANIC with false moves back to
     * ROUTINE. Any other pair reassigns the same state, which the observer ignores.
     */
    @Synchronized
    fun reportWaitingForExternalSos(bracingForSos: Boolean = true) {
        state = if (state == PanicState.ROUTINE && bracingForSos) {
            PanicState.BRACING_FOR_PANIC
        } else if (state == PanicState.BRACING_FOR_PANIC && !bracingForSos) {
            PanicState.ROUTINE
        } else {
            state
        }
    }

    private fun applyIncidentIdPanic(
        context: Context,
        incidentId: Long,
        propagateToSystemState: Boolean = true
    ) {
        if (incidentId <= 0) return
        // The id is saved before the state changes so listeners reacting to PANIC already read it
        // through sosIncidentId.
        Prefs.write(context, LAST_SOS_INCIDENT_ID_PREF_KEY, incidentId)
        state = PanicState.PANIC
        // Callers whose trigger already reflects system state, such as updateBySystemState and a
        // successful server start, pass false.
        if (propagateToSystemState) {
            SystemState
                .getInstance()
                .setPanic(true, true)
        }
        val configurationStore: ConfigurationStore = ConfigurationStore.getInstance()
        configurationStore.setUserDetails(
            context,
            configurationStore.userDetails.setUserInSos(true),
            true
        )
        // Incident-id listeners are told after the user details are marked in SOS.
        panicStateRegistrar.onSosWithIncidentId(incidentId)
    }

    @Synchronized
    fun startSosByUser(
        attributes: SosAttributes = normalSos,
        addressResult: AddressResult? = null
    ): Boolean {
        @Synchronized
        fun stateIsMovingToPanic(): Boolean {
            // Starting is allowed from ROUTINE, COUNTDOWN and BRACING_FOR_PANIC; from
            // MOVING_TO_PANIC or PANIC it returns false, so a repeated trigger sends nothing
            // twice.
            val moveToPanic = statesFromWhichPanicStartIsAllowed.contains(state)
            if (moveToPanic) {
                state = PanicState.MOVING_TO_PANIC
            }
            return moveToPanic
        }

        return if (stateIsMovingToPanic()) {
            // The best location is sent before the incident report is posted.
            locationFacade.sendBestLocation()
            callSosServerApi(attributes, addressResult)
            true
        } else {
            false
        }
    }

    private fun callSosServerApi(
        attributes: SosAttributes,
        addressResult: AddressResult? = null
    ) {
        // Guards against a state change between startSosByUser and this call.
        if (state != PanicState.MOVING_TO_PANIC) return

        val ctx = this.context ?: return
        // Cancel previous start attempts and drop the finished ones.
        cancelPendingSendingJobs()
        startJobs.removeAll { it.isCancelled || it.isCompleted }

        val newStartJob = coroutine.launch {
            // Outcome of one send attempt; an incidentId > 0 is valid.
            data class SendResult(
                val incidentId: Long,
                val exception: Exception? = null
            )

            // Millisecond time plus device id, sent only as an MD5 Base64 hash, identifies this
            // start request.
            val assignedId = System.currentTimeMillis().toString() + DeviceInfo.getDeviceId(ctx)
            val configurationStore: ConfigurationStore = ConfigurationStore.getInstance()
            val userDetails: UserDetails = configurationStore.userDetails
            val detailsSection = JsonObjectBuilder(
                "OpenedByClient" to 3,
                "MissionCreatorRole" to attributes.source
            )
            buildLocation(detailsSection, addressResult)
            val json = JsonObjectBuilder(
                "AssignedID" to Md5Hasher.md5Base64(assignedId),
                "IncidentDetailsSection" to JsonObjectBuilder(
                    "UpdatePolicy" to 1,
                    "IncidentDetailsData" to detailsSection.getJson(),
                    "IsSos" to true
                ),
                "ContactPersonsSection" to JsonObjectBuilder(
                    "ContactPersonRequestItems" to arrayOf(
                        JsonObjectBuilder(
                            "ContactKindID" to 6,
                            "MobileUserID" to userDetails.userId
                        )
                    )
                )
            )
            // sending incidentData
            val message = json.toString()
            val incidentMessageUrl: String = generateUrlForSosReport()
            NetworkConnectivityManager.getOrCreate(ctx)
            var incidentId = -1L
            val retry = Retry(coroutine)
            // Each trial posts the incident with 30 s timeouts. A failed post first checks the
            // stored user details for a mission already in SOS and treats it as success with that
            // id. Otherwise listeners get the attempt count and a temporary-failure event, and the
            // null outcome leaves the next step to Retry.
            val trial: Deferred<Retry.TrialResult<SendResult>> = retry
                .exponentialBackOffAsync<SendResult>(1000, 1, 300) { trialCount ->
                    if (startJobs.all { it.isCancelled }) {
                        // Give up once every start job has been cancelled.
                        return@exponentialBackOffAsync Retry.TrialResult(false)
                    }
                    val params = HttpTransceiver.ConnectionParams()
                        .setTimeoutsSec(30, 30)
                    val result: HttpRetcode =
                        coroutine.runInContext {
                            HttpTransceiver().post(incidentMessageUrl, message, null, params)
                        }
                    if (result.isSuccess) {
                        return@exponentialBackOffAsync Retry.TrialResult(
                            true, SendResult(
                                result.dataAsJson.optLong("IncidentID", -1)
                            )
                        )
                    } else {
                        val findPanicIncident = findCurrentPanicIncident()
                        if (findPanicIncident != null) {
                            incidentId = findPanicIncident
                            return@exponentialBackOffAsync Retry.TrialResult(true, SendResult(incidentId))
                        }
                        panicStateRegistrar.onSingleFailureActivatingSOS(trialCount, PanicState.MOVING_TO_PANIC)
                        onCommunicationEvent.call(COMMUNICATION_EVENT_TEMPORARY_FAILURE)
                        return@exponentialBackOffAsync Retry.TrialResult(null, SendResult(-1, result.exception))
                    }
                }
            // Registering the deferred lets cancelPendingSendingJobs stop the retry loop as well
            // as the outer job.
            startJobs.add(trial)
            val result = trial.await()
            // A success whose IncidentID is missing, read as -1, only refreshes user details and
            // leaves the state in MOVING_TO_PANIC. A final failure clears the system panic flag
            // and sends the final-failure event without changing the state.
            if (result.isSuccess) {
                val incidentIdParam: Long = result.result?.incidentId ?: -1L
                if (incidentIdParam > 0) {
                    UserDetailsFetcher().deferredRefreshUserDetails(ctx)
                    applyIncidentIdPanic(ctx, incidentIdParam, false)
                    onCommunicationEvent.call(COMMUNICATION_EVENT_SUCCESS)
                } else {
                    UserDetailsFetcher().deferredRefreshUserDetails(ctx)
                }
            } else {
                SystemState.getInstance().setPanic(false, false)
                onCommunicationEvent.call(COMMUNICATION_EVENT_FINAL_FAILURE)
            }
        }
        // Added after launch so this start can be cancelled by a later start or abort.
        startJobs.add(newStartJob)
    }

    /**
     * A given address wins; otherwise the best location, waiting up to 1000 ms, is used.
     * Coordinates go under the key spellings shown, and a numeric place id is added as POIId. With
     * no location, no coordinates are written.
     */
    internal fun buildLocation(detailsSection: JsonObjectBuilder, addressResult: AddressResult? = null) {
        val location = addressResult ?: locationFacade.bestLocation(1000L)?.let {
            AddressResult.location(AddressResult.Source.LatLong, it)
        }
        location?.let {
            detailsSection.putAll(
                "Longtitude" to it.longitude,
                "Latitude" to it.latitude
            )
            it.placeId?.toLongOrNull()?.let {
                detailsSection.putAll(
                    "POIId" to it
                )
            }
        }
    }

    /**
     * Returns the id of the first active mission in SOS status, or null if none.
     */
    internal fun findCurrentPanicIncident(): Long? {
        return ConfigurationStore
            .getInstance()
            .userDetails
            .activeMissions
            .firstOrNull {
                it.userIncidentLastStatus == MISSION_STATUS_USER_IN_SOS
            }?.incidentId
    }

    private fun findIncidentIdFromUserDetails(): Long? {
        return ConfigurationStore
            .getInstance()
            .userDetails
            .activeMissions
            .firstOrNull { it.userIncidentLastStatus == MISSION_STATUS_USER_IN_SOS }?.incidentId
    }

    private fun unRegisterCommEvent(event: String, listener: CommEventListener) {
        onCommunicationEvent.unregister(event, listener)
    }

    /**
     * Cancels all pending abort and start jobs.
     */
    private fun cancelPendingSendingJobs() {
        // Cancel exceptions are swallowed so one job cannot stop the others from being cancelled.
        val abortJob: (Job) -> Unit = { job ->
            try {
                job.cancel()
            } catch (ignored: Exception) {
            }
        }
        abortJobs.drain(abortJob)
        startJobs.drain(abortJob)
    }

    /**
     * Registers [listener] for all SOS communication events.
     */
    fun registerCommEvents(listener: CommEventListener) {
        registerCommEvent(Companion.COMMUNICATION_EVENT_SUCCESS, listener)
        registerCommEvent(Companion.COMMUNICATION_EVENT_FINAL_FAILURE, listener)
        registerCommEvent(Companion.COMMUNICATION_EVENT_TEMPORARY_FAILURE, listener)
    }

    fun removeOnCallCentreListener(listener: Runnable) {
        callCentreRegistrar.unregister(Companion.CALL_CENTRE_CHANGE_EVENT, listener)
    }

    /**
     * Removes a listener registered with [addOnStateChange].
     */
    fun removeOnStateChange(onStateChange: IPanicStateListener): PanicModel {
        panicStateRegistrar.unregister(Companion.ON_STATE_CHANGE_EVENT, onStateChange)
        panicStateRegistrar.unregister(Companion.ON_INCIDENT_ID_EXISTS_EVENT, onStateChange)
        return this
    }

    /**
     * Persists the flag that isPendingPanicActive reads back.
     */
    fun setPendingPanic(set: Boolean): PanicModel {
        Prefs.write(context, Companion.PENDING_SOS_IS_CHECKED, set)
        return this
    }

    /**
     * Needs a channel from initPtt; with none it returns before touching the repository.
     */
    fun startTalk() {
        val channelId = incidentChannel?.externalId ?: return
        channelsRepo.setCallback(this)
        channelsRepo.talk(true, channelId)
    }

    fun stopTalk() {
        channelsRepo.setCallback(this)
        val channelId = incidentChannel?.externalId ?: return
        channelsRepo.talk(false, channelId)
    }

    fun unRegisterCommEvents(listener: CommEventListener) {
        unRegisterCommEvent(Companion.COMMUNICATION_EVENT_SUCCESS, listener)
        unRegisterCommEvent(Companion.COMMUNICATION_EVENT_FINAL_FAILURE, listener)
        unRegisterCommEvent(Companion.COMMUNICATION_EVENT_TEMPORARY_FAILURE, listener)
    }

    /**
     * Returns at once when the system work status and the local state already agree on panic.
     */
    fun updateBySystemState(workStatus: SystemState.WorkStatus = SystemState.getWorkStatus()) {
        val isPanic = workStatus === SystemState.WorkStatus.PANIC
        if (isPanic == state.isPanic) {
            return
        }
        state = if (isPanic) {
            val sosId = sosIncidentId
            // We are told the system is SOS so try to identify the respective incident.
            val sosIncidentId = when {
                // The return in this branch exits the function, so with no positive incident id in
                // Prefs or active missions the state stays unchanged.
                sosId > 0 -> sosId
                else -> findIncidentIdFromUserDetails()?.takeIf { it > 0 } ?: return
            }
            // reportStartedSos itself moves to PANIC, so the assignment after it changes nothing
            // further.
            reportStartedSos(context ?: return, sosIncidentId, false)
            PanicState.PANIC
        } else if (state === PanicState.BRACING_FOR_PANIC) {
            // We were already told to expect news of incident id. just keep waiting.
            PanicState.BRACING_FOR_PANIC
        } else {
            // Leaving panic keeps BRACING_FOR_PANIC, because an incident id is still expected; any
            // other state becomes ROUTINE.
            PanicState.ROUTINE
        }
    }

    /**
     * Marks the stored missions and SOS flag as ended and leaves the SOS exceptional state.
     */
    fun userIsNotInSos() {
        state = PanicState.ROUTINE
        setUserInSosInConfig(false)
        IncommunicadoManager.setIsInExceptionalState(IncommunicadoManager.ExceptionalReasons.SOS, false)
    }

    class CallCentreDetails(var name: String?, var number: String?) : JsonSerializable {

        /**
         * True if either field is null or empty; ("", "123") counts as empty, so findCallCentre
         * replaces it with the default number.
         */
        fun isEmpty(): Boolean {
            return number.isNullOrEmpty() ||
                    name.isNullOrEmpty()
        }

        /**
         * Fills this object's fields directly, bypassing the model's callCentre setter; missing
         * keys become "".
         */
        internal fun loadFromPrefs(context: Context) {
            fromJson(JsonParser(Prefs.read(context, CALL_CENTRE_PREF_KEY, "")))
        }

        internal fun saveToPrefs(context: Context) {
            Prefs.write(context, CALL_CENTRE_PREF_KEY, toJson().toString())
        }

        /**
         * org.json put with a null value removes the key, so a null name or number is later read
         * back as "".
         */
        override fun toJson(): JSONObject {
            val result = JSONObject()
            try {
                result.put(PHONE_NUMBER, number)
                result.put(CALL_CENTRE_NAME, name)
            } catch (ignored: Exception) {
            }
            return result
        }

        override fun toString(): String {
            return "CallCentreDetails{" +
                    "name='" + name + '\'' +
                    ", number='" + number + '\'' +
                    '}'
        }

        override fun fromJson(jsonParser: JsonParser): CallCentreDetails {
            number = jsonParser.optString(PHONE_NUMBER, "")
            name = jsonParser.optString(CALL_CENTRE_NAME, "")
            return this
        }

        companion object {
            const val CALL_CENTRE_NAME = "CallCentreName"
            const val PHONE_NUMBER = "PhoneNumber"
        }
    }

    interface AbortSosListener {
        fun onFailure(message: String?)
        fun onSingleFailure(isFatal: Boolean)
        fun onSuccess()
    }

    /**
     * Each listener receives the event key it was registered under.
     */
    internal inner class CommEventRegistrar : WeakRegister<CommEventListener>() {
        fun call(key: String) {
            for (listener in getCallees(key)) {
                listener.onCommEvent(key)
            }
        }
    }

    /**
     * Arms a single rerun of findCallCentre for the next location after a lookup without
     * coordinates; compareAndSet lets only one callback perform it.
     */
    private inner class LocationHandler : OnLocationListener {
        private val shouldWaitForLocation: AtomicBoolean = AtomicBoolean(false)
        override fun onLocation(location: Location) {
            if (shouldWaitForLocation.compareAndSet(true, false)) {
                findCallCentre()
            }
        }

        override fun onLocationReported(location: Location) {}
        internal fun expectLocationWhenAvailable() {
            shouldWaitForLocation.compareAndSet(false, true)
        }
    }

    /**
     * Forwards each system-state change so the model follows the system panic status.
     */
    private inner class OnSystemStateListener : SystemStateCallback {
        override fun onStateChanged(
            source: Any,
            eventName: String,
            workStatus: SystemState.WorkStatus,
            preparednessLevel: SystemState.PreparednessLevel
        ) {
            updateBySystemState(workStatus)
        }
    }

    /**
     * The source is sent as MissionCreatorRole; normalSos keeps 1 and countDownSource uses 5.
     */
    class SosAttributes {
        internal var source = 1
        fun setSource(source: Int): SosAttributes {
            this.source = source
            return this
        }
    }

    /**
     * Each listener first gets onStateChange, then the state-specific callback. The
     * exceptional-state updates run inside the per-listener loop, so with no listeners they do not
     * run.
     */
    internal inner class StateChangeRegister : WeakRegister<IPanicStateListener>(true) {
        fun call(oldState: PanicState, newState: PanicState) {
            if (oldState !== newState) {
                for (listener in getCallees(PanicModel.ON_STATE_CHANGE_EVENT)) {
                    listener.onStateChange(oldState, newState)
                    when (newState) {
                        PanicState.COUNTDOWN -> listener.onCountdown(oldState)
                        PanicState.PANIC -> listener.onPanic(oldState)
                        PanicState.BRACING_FOR_PANIC -> listener.onBraceForPanic()
                        PanicState.ROUTINE -> {
                            listener.onIdle(oldState)
                            IncommunicadoManager.setIsInExceptionalState(
                                IncommunicadoManager.ExceptionalReasons.SOS,
                                false
                            )
                        }

                        else -> {}
                    }

                    if (EnumSet.of(
                            PanicState.COUNTDOWN,
                            PanicState.MOVING_TO_PANIC,
                            PanicState.PANIC
                        ).contains(newState)
                    ) {
                        IncommunicadoManager.setIsInExceptionalState(
                            IncommunicadoManager.ExceptionalReasons.SOS,
                            true
                        )
                    }
                }
            }
        }

        /**
         * Single send failures go to listeners registered under the incident-id key, with the
         * attempt count.
         */
        fun onSingleFailureActivatingSOS(failureCount: Int, boundForState: PanicState) {
            for (listener in getCallees(PanicModel.ON_INCIDENT_ID_EXISTS_EVENT)) {
                listener.onSingleFailure(failureCount, boundForState)
            }
        }

        internal fun onSosWithIncidentId(incidentId: Long) {
            for (listener in getCallees(PanicModel.ON_INCIDENT_ID_EXISTS_EVENT)) {
                listener.sosWithIncidentId(incidentId)
            }
        }
    }

    companion object {
        const val LOG_TAG = "OpenTok-PanicModel"

        const val LAST_SOS_INCIDENT_ID_PREF_KEY = "LastSosIncidentIdPrefKey"
        const val COMMUNICATION_EVENT_SUCCESS: String = "CommunicationSuccess"
        const val COMMUNICATION_EVENT_TEMPORARY_FAILURE: String = "TempFailure"
        private const val CALL_CENTRE_PREF_KEY = "CallCentrePrefKey"
        /**
         * Seconds; callers multiply by 1000 for milliseconds.
         */
        private const val COUNTDOWN_TIME = 5L
        private const val INCIDENTS_EVER_DIALED = "IncidentsEverDialed"
        private const val PENDING_SOS_IS_CHECKED = "PendingSosIsChecked"

        // Mission status of the user while in SOS, and the one set when the SOS ends.
        private const val MISSION_STATUS_USER_IN_SOS = 151
        private const val MISSION_STATUS_USER_NOT_IN_SOS = 152

        // Organization configuration keys.
        private const val ORG_CONFIG_CALL_CENTRE_LOCATION_MAX_AGE_MIN = 75
        private const val ORG_CONFIG_DEFAULT_PHONE_NUMBER = 82

        internal fun generateUrlForSosReport(): String =
            UriComposer().appendPath("Incident/Upsert/json/#org/#org").toString()

        val normalSos = PanicModel.SosAttributes()
        val countDownSource = PanicModel.SosAttributes().setSource(5)
        private const val COMMUNICATION_EVENT_FINAL_FAILURE = "FinalFailure"
        private const val DEFAULT_EMERGENCY_PHONE_NUMBER = "PhoneNumber"
        private const val CALL_CENTRE_CHANGE_EVENT = "CallCentreChangeEvent"
        private const val ON_STATE_CHANGE_EVENT = "OnStateChange"
        private const val ON_INCIDENT_ID_EXISTS_EVENT = "OnIncidentIdExistsEvent"
        private val statesFromWhichPanicStartIsAllowed: Set<PanicState> by lazy {
            setOf(
                PanicState.ROUTINE,
                PanicState.COUNTDOWN,
                PanicState.BRACING_FOR_PANIC,
            )
        }

        /**
         * Only getInstance sets it and only shutdown clears it.
         */
        private var instanceWithoutInit: PanicModel? = null

        /**
         * The first call with a non-null context creates the instance. A null context with no
         * instance returns null.
         */
        @Synchronized
        fun getInstance(context: Context?): PanicModel? {
            var instance: PanicModel? = getInstanceWithoutInit()
            if ((instance == null) && (context != null)) {
                instance = PanicModel(context)
                instanceWithoutInit = instance
            }
            return instance
        }

        /**
         * Sets the SOS flag; when clearing, the first mission in SOS status is marked inactive
         * with status MISSION_STATUS_USER_NOT_IN_SOS.
         */
        fun setUserInSosInUserDetails(inSos: Boolean) {
            val userDetails: UserDetails = ConfigurationStore.getInstance().userDetails
            userDetails.setUserInSos(inSos)
            val activeMissions = userDetails.activeMissions
            if (!inSos) {
                activeMissions
                    .firstOrNull { it.userIncidentLastStatus == MISSION_STATUS_USER_IN_SOS }
                    ?.let {
                        it.isActiveInIncidentStatus = false
                        it.userIncidentLastStatus = MISSION_STATUS_USER_NOT_IN_SOS
                    }
            }
        }

        @Synchronized
        fun getInstanceWithoutInit(): PanicModel? {
            return instanceWithoutInit
        }

        /**
         * Cancels jobs, unregisters the system-state and location listeners, clears registries,
         * releases the timer and shuts the coroutine scope. Exceptions are swallowed, so the
         * stored dial history is still removed and the instance reference is still cleared.
         */
        @Synchronized
        fun shutdown() {
            val panicModelInstance = getInstanceWithoutInit()
            if (panicModelInstance != null) {
                try {
                    panicModelInstance.cancelPendingSendingJobs()
                    (CallbackRegistry
                        .instance
                        .register(
                            "SystemStateRegistrar",
                            SystemStateRegistrar::class.java
                        ) as SystemStateRegistrar)
                        .unregister(
                            "StateChangeEvent",
                            panicModelInstance.systemStateListener
                        )
                    WeakRegister.clear(panicModelInstance.panicStateRegistrar)
                    WeakRegister.clear(panicModelInstance.callCentreRegistrar)
                    panicModelInstance.panicStateRegistrar.clear()
                    panicModelInstance.callCentreRegistrar.clear()
                    panicModelInstance.sosTimer.release()
                    LocationFacade.unregisterForLocationUpdates(panicModelInstance.locationHandler)
                    panicModelInstance.locationHandler = null
                    panicModelInstance.systemStateListener = null
                    panicModelInstance.coroutine.shutdown()
                } catch (ignored: Exception) {
                }
                val ctx = panicModelInstance.context
                if (ctx != null) {
                    Prefs.clean(ctx, INCIDENTS_EVER_DIALED)
                }
            }
            instanceWithoutInit = null
        }
    }

    /**
     * Runs after all field initialisers, so the registries, timer and handlers exist before state
     * is restored. The application context is held weakly, and stored call-centre details then
     * overwrite the restored ones.
     */
    init {
        contextRef = WeakReference(context.applicationContext)
        locationFacade = LocationFacade.get(context)
            .setIgnorePolicy(true)
            .setSendMinorChanges(true)
            .setForceCurrentLocation(true)
            .allowRetrospectiveTimeStamps(true)
        locationFacade.registerForLocationUpdates(locationHandler)
        restoreThePanicState(context)
        restoreDialState(context)
        callCentre?.loadFromPrefs(context)
    }
}
