/*
 * Routes incoming push notifications by operation id to handlers that post or cancel
 * notifications, update incident and user state, run escort or countdown actions and carry out
 * remote-control commands. process is the entry point. Incident pushes (102–104) add the incident
 * id to incidentIdsInProcess before checkAndUpdateNotification fetches incident data, and close or
 * cancel pushes remove it, so a fetch that finishes after a close posts nothing. Each handler
 * returns whether process should mark the push id as done. Most handlers finish by passing the
 * push to the shared PushNotificationsRegistrar callback. Remote-control pushes (700) can also
 * arrive through onQuickResponsePushes, which runs them on the UI scope with a new analyser.
 */
package com.belrorix.android.apis.model.pushnotifications

import android.content.Context
import app.appinfo.AppInfo
import app.coroutines.ManagedScope
import com.belrorix.android.apis.R
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.alert_model.AlertSoundType
import com.belrorix.android.apis.model.authentication.Authentication
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.configuration.datastructs.UserDetails
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.mission.Query3CachedFetcher
import com.belrorix.android.apis.model.mission.Query3ForIncident
import com.belrorix.android.apis.model.panic.EscortModel
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.pushnotifications.PNData.ReminderActivateType.ESCORT_OVER
import com.belrorix.android.apis.model.pushnotifications.PNData.ReminderActivateType.SLA_OVER
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.DISABLE
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.ECHO
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.GPS
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.KEEP_ALIVE
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.REQUEST_LOGS
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.SYNC
import com.belrorix.android.apis.model.pushnotifications.PNData.RemoteActionType.WAKE_UP_CALL
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessagesListMode
import com.belrorix.android.apis.subsystems.messagesubsystem.model.MessagesModel
import com.belrorix.android.apis.ui.notifications.NotificationTextFormatter
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper
import com.belrorix.android.apis.ui.notifications.NotificationsWrapper.IncidentUpdateType
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.controlflow.Retry
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JMCoroutines
import com.belrorix.android.apis.utils.threading.JobManager
import json.JsonObjectBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings
import java.util.concurrent.ConcurrentSkipListSet

class PushNotificationAnalyser(context: Context) : KoinComponent {

    /**
     * Keeps the application context instead of the one passed in, so a long-lived analyser does
     * not hold on to a shorter-lived context such as an Activity.
     */
    val context: Context = context.applicationContext

    /**
     * Looked up through the registry under this name each time an analyser is built, then cast.
     * Handlers call it after their own work so that other listeners receive the push.
     */
    private val pushNotificationsRegistrar = CallbackRegistry.instance
        .register("PushNotificationRegistrar", PushNotificationsRegistrar::class.java) as PushNotificationsRegistrar

    companion object {
        /**
         * One single-thread pool shared by every analyser instance and created on first use.
         * Incident fetches, message status posts, keep-alive pings and echo posts run through
         * runInContext on it, so they run one at a time.
         */
        private val cor: ManagedScope by lazy {
            ManagedScope(ManagedScope.newSinglePool("PNA"))
        }

        private const val LOG_TAG = "PNAnalyser"

        /**
         * True only for operation 110 whose SOS-closed attribute equals "151". A missing attribute
         * falls back to "---", which gives false, and any exception while reading it also gives
         * false.
         */
        private fun isCloseReferringToSos(pnData: PNData): Boolean {
            return pnData.operationId == 110 && try {
                           // the SOS-closed attribute carries "151" when the closed incident was an SOS
                           if (pnData.getAttribute(PushNotificationConst.IS_SOS_CLOSED.get(pnData.pushSupport),
                                                   "---") == "151")
                               true
                           else
                               false
                       } catch (e: Exception) {
                           false
                       }
        }

        /* Reports the received push and handles remote-control pushes right away */
        fun onQuickResponsePushes(context: Context, pnData: PNData): Boolean {

            // Every push is counted here, whatever its operation, before deciding whether to
            // handle it.
            CommunicationMonitor.reportPush()

            // Only 700 is handled here and returns true. Every other operation returns false and
            // is left for the caller.
            return when (pnData.operationId) {
                700 -> {
                    // Launched rather than awaited, so this call returns at once while a fresh
                    // analyser runs the remote command on the UI scope.
                    launchUI {
                        PushNotificationAnalyser(context).onRemoteControl(pnData)
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Fetches incident data and posts the incident notification for 102, 103 and 104. The pid is
     * marked done or error inside, and every path returns false, so process does not mark it a
     * second time.
     */
    private suspend fun checkAndUpdateNotification(pnData: PNData): Boolean {

        val verbosePNData = VerbosePNData(pnData)
        val cstore = ConfigurationStore.getInstance()
        val incidentId = verbosePNData.incidentId

        // The block returns null without fetching when the incident has already left the
        // in-process set, for example after a close or user cancel handled by this instance.
        val queryData =
            Retry.withResult {
                if (!incidentIdsInProcess.contains(incidentId))
                    return@withResult null
                else cor.runInContext {
                    Query3CachedFetcher.instance
                        .queryIncidentData(incidentId, forceLoad = true)
                }
            }

        // 102: new incident, 103: incident update, 104: location update
        val updateType = when (pnData.operationId) {
            102 -> IncidentUpdateType.NEW

            103 -> IncidentUpdateType.UPDATE

            104 -> IncidentUpdateType.UPDATE_LOCATION

            else -> IncidentUpdateType.NONE
        }

        // Checked again after the fetch because a close can arrive while the query runs. In that
        // case no notification is posted. A failed query still shows a generic text built without
        // query data. Either way its pid is marked as an error.
        if (queryData == null || !queryData.isValid || !incidentIdsInProcess.contains(incidentId)) {
            // Only a still-active incident gets the fallback text from textForPushKind without
            // query data: the new-incident title for 102, formatter text for 103 and 104.
            if (incidentIdsInProcess.contains(incidentId)) {
                JobManager.runMain {
                    verbosePNData.description = textForPushKind(pnData)
                    notificationsWrapper.notifyIncidentUpdate(verbosePNData, updateType, pnData.body)
                }
            }
            HandledPidManager.getInstance().markPidError(pnData.pid)
            return false
        }

        // When the current user is not listed in the incident, the incident is dropped from the
        // in-process set, a keep-alive ping with the WTF reason is sent in the background and the
        // notification is cancelled. No pid mark is made on this path.
        val currentUserResponse =
            queryData.userInIncidentFor(cstore.userId).let {
                if (it == null) { // somebody messed up
                    incidentIdsInProcess.remove(incidentId)
                    JMCoroutines.launch {
                        CommunicationMonitor.sendKeepAlivePing(CommunicationMonitor.KeepAliveReason.WTF, "Dude, User not in incident")
                    }
                    notificationsWrapper.cancelIncident(incidentId)
                    return false
                } else
                    it
            }

        // A new-incident push for an incident that is already closed, or from which the user was
        // removed, cancels the notification instead of posting one.
        if (verbosePNData.operationId == 102) {
            if (queryData.isClosed || queryData.isUserRemoved(currentUserResponse.userStatus)) {
                JobManager.runMain {
                    notificationsWrapper.cancelIncident(incidentId)
                }
                return false
            }
        }

        // A user still in SENT_TO_USER status is moved on to CALLED_FOR_EVENT as soon as the push
        // has been processed.
        if (currentUserResponse.userStatus == CommonConsts.StatusesInServer.SENT_TO_USER) {
            IncidentStateActions.reportState(context, verbosePNData.incidentId, CommonConsts.StatusesInServer.CALLED_FOR_EVENT)
        }

        // Works on a copy so the query-derived fields do not change verbosePNData. The copy is
        // what gets posted, marked and passed to the registrar.
        val verbosePNwithUserComment = VerbosePNData(verbosePNData)
        // destination updates force LocationUpdate display
        val displayedText = textForPushKind(pnData, queryData)
        verbosePNwithUserComment.description = displayedText

        val lastComment = queryData.lastComment
        verbosePNwithUserComment.lastEventComment =
            if (lastComment != null)
                lastComment
            else
                ""

        verbosePNwithUserComment.incidentKindName = queryData.incidentKindName
        // For destination changes, the location line shows the formatted update text. It falls
        // back to the location display name and then to an empty string.
        verbosePNwithUserComment.locationDisplayedName =
            if (pnData.updateType == PNData.UpdateType.DESTINATION_CHANGED) {
                displayedText ?: queryData.locationDisplayName ?: ""
            } else {
                queryData.locationDisplayName ?: ""
            }
        verbosePNwithUserComment.priority = queryData.priorityLevel

        // The NO_NOTIFICATION rule only suppresses the posted notification. The pid is still
        // marked done and the registrar is still called.
        if (!PushIncidentBehaviourRules.instance
                .has(incidentId, PushIncidentBehaviourRules.Rules.NO_NOTIFICATION)) {
            JobManager.runMain {
                notificationsWrapper.notifyIncidentUpdate(verbosePNwithUserComment,
                                                          updateType,
                                                          pnData.body)
            }
        }

        HandledPidManager.getInstance().markPidDone(verbosePNwithUserComment.pid)
        pushNotificationsRegistrar.call(context, verbosePNwithUserComment)
        return false
    }


    /**
     * Posts an internal log entry holding the push message, type "Echo", app and device info and
     * ErrorLevel 2. The path is given to UriComposer as written.
     */
    private fun echoPush(pnData: PNData) {
        val transceiver = HttpTransceiver()
        val uri = UriComposer().appendPath("Logs/InsertInternalLog/json/#org/#org").toString()
        val stringsMap: MutableMap<String, Any> = mutableMapOf("Message" to pnData.rawData
            .message,
                                                               "MessageType" to "Echo",
                                                               "AppVersion" to AppInfo
                                                                   .formatInfo(", "),
                                                               "Platform" to AppInfo
                                                                   .getDeviceDescription("/"),
                                                               "ErrorLevel" to 2)
        // Turns the map entries into pairs and spreads them into the builder's varargs.
        val data =
            JsonObjectBuilder(*stringsMap.map { (key, value) ->
                Pair(key, value)
            }
                                  .toTypedArray())
        val retcode = transceiver.post(uri, data.toString())
        if (!retcode.isSuccess)
            retcode.toString()
    }


    /**
     * Handles countdown expiry (170). SLA_OVER starts an SOS for the push's incident, and
     * ESCORT_OVER or any other type ends the escort. It returns true so the pid is marked done,
     * and it does not call the registrar.
     */
    private fun onCountdownVoid(pnData: PNData): Boolean {

        when (pnData.reminderActivateType) {
            ESCORT_OVER -> {
                EscortModel.getInstance(context).onTimeUp(context)
            }
            SLA_OVER -> {
                CountDownPanicHandler.startSos(context, pnData.incidentId)
            }
            else -> {
                EscortModel.getInstance(context).onTimeUp(context)
            }
        }

        return true
    }

    /**
     * Handles countdown warning (160). ESCORT_OVER warns the escort and calls the registrar.
     * SLA_OVER shows the first SOS warning, posts the SLA notification with a sound and calls the
     * registrar. Other types warn the escort without calling the registrar.
     */
    private fun onCountdownWarning(pnData: PNData): Boolean {

        when (pnData.reminderActivateType) {
            ESCORT_OVER -> {
                EscortModel.getInstance(context).onWarningTime(context)
                pushNotificationsRegistrar.call(context, pnData)
            }
            SLA_OVER -> {
                CountDownPanicHandler.showWarning(context,
                                                  CountDownPanicHandler.WarningState.FIRST_WARNING,
                                                  pnData.incidentId)

                onSlaOverWarning()
                pushNotificationsRegistrar.call(context, pnData)
            }
            else -> {
                EscortModel.getInstance(context).onWarningTime(context)
            }
        }

        return true
    }

    /**
     * Handles message pushes (120). The new-message notification is shown first. Then, on the
     * shared pool, MESSAGE_RECEIVED is posted for the message prepended to the inbox. Success
     * marks the test id done, while a failed or throwing post marks it error. It returns false so
     * process leaves the pid alone.
     */
    private suspend fun onMessagePush(pnData: VerbosePNData): Boolean {

        notificationsWrapper.notifyNewMessage(pnData)

        val messagesModel = MessagesModel()

        // Despite its name, this holds the test id, which is what identifies the message here.
        val pid = pnData.testId
        cor.runInContext {
            val gotPost: Boolean = try {
                messagesModel.sendStatusOnly(context,
                                             MessagesModel.prependMessage(context,
                                                                       MessagesListMode.INBOX,
                                                                       pid),
                                             MessageState.MESSAGE_RECEIVED,
                                             null).isSuccess
            } catch (e: Exception) {
                false
            }

            val handledPidManager = HandledPidManager.getInstance()

            if (gotPost)
                handledPidManager.markTestIdDone(pnData.testId)
            else
                handledPidManager.markTestIdError(pnData.testId)
            gotPost
        }

        pushNotificationsRegistrar.call(context, pnData)
        return false
    }

    private fun onMissionClose(pnData: PNData): Boolean {

        // Removing the id first makes any checkAndUpdateNotification still running on this
        // instance drop its notification when its fetch returns.
        incidentIdsInProcess.remove(pnData.incidentId)

        IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE,
                                     pnData.incidentId,
                                     250)

        // An SOS close shows the SOS-cancelled notification, clears the panic state and schedules
        // a user-details refresh. Any other close shows the mission-closed notification.
        if (isCloseReferringToSos(pnData)) {
            notificationsWrapper.notifySosCancelled(pnData)

            // The !! throws if no PanicModel instance is available.
            val panicModel = PanicModel.getInstance(context)!!
            panicModel.userIsNotInSos()
            UserDetailsFetcher().deferredRefreshUserDetails(context)
        } else
            notificationsWrapper.notifyMissionClosed(pnData)

        pushNotificationsRegistrar.call(context, pnData)
        return true
    }

    private suspend fun onMissionUpdate(pnData: PNData): Boolean {

        IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE,
                                     pnData.incidentId,
                                     103)

        // The id must be in the set before the check, because checkAndUpdateNotification posts
        // nothing for ids that are absent.
        incidentIdsInProcess.add(pnData.incidentId)
        return checkAndUpdateNotification(pnData)
    }

    /**
     * Handles user cancel (310). It removes the incident and cancels its notification without
     * fetching data, and returns true so the pid is marked done.
     */
    private fun onMissionUserCancel(pnData: PNData): Boolean {

        incidentIdsInProcess.remove(pnData.incidentId)

        IncidentChangeRegistrar.call(IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE,
                                     pnData.incidentId,
                                     101)
        notificationsWrapper.cancelIncident(pnData.incidentId)

        pushNotificationsRegistrar.call(context, pnData)
        return true
    }

    private suspend fun onNewMission(pnData: PNData): Boolean {

        incidentIdsInProcess.add(pnData.incidentId)
        return checkAndUpdateNotification(pnData)
    }

    /**
     * Runs the remote command named by actionType. ECHO calls the registrar itself and returns
     * early. Every other branch, including REQUEST_LOGS and unknown types that do nothing, falls
     * through to the single registrar call at the end and returns true.
     */
    suspend fun onRemoteControl(pnData: PNData): Boolean {

        when (pnData.actionType) {
            GPS -> {
                LocationFacade
                    .get(context)
                    .setSendMinorChanges(true)
                    .allowRetrospectiveTimeStamps(true)
                    .sendBestLocation()
            }

            DISABLE -> {
                // only when the last login is more than a minute old
                if (Authentication(context)
                                .secSinceLastLogin() > 60L) {
                    LifeCycleShell.getInstance()
                        .logout(context, true, "Kick away push")
                }
            }
            SYNC -> {
                ShellService.startWithExtras(context,
                                             ShellService.refreshConfigAction)
            }
            WAKE_UP_CALL -> {
                val wakeUpCall = pnData.wakeUpCall
                // Both the countdown warning label and the SOS label run the same deadline check.
                // Purposes that match no label are ignored.
                val control = WakeupCallMessage().parse(wakeUpCall)
                val purpose = control.purpose

                when {
                    purpose == CountDownPanicHandler.getWarningLabel() -> CountDownPanicHandler.getInstance()
                        .checkDeadline(context)
                    purpose == CountDownPanicHandler.getSosLabel() -> CountDownPanicHandler.getInstance()
                        .checkDeadline(context)
                    purpose == "PingLocation" -> {
                        // report the current location, or fall back to a keep-alive ping
                        if (CommunicationMonitor.isEligibleToReportLocation) {
                            LocationFacade.reportNewLocation(context,
                                                             LocationFacade
                                                                 .get(context)
                                                                 .bestLocation(0),
                                                             true,
                                                             true)
                        } else {
                            cor.runInContext {
                                CommunicationMonitor
                                    .sendKeepAlivePing(CommunicationMonitor.KeepAliveReason.PING,
                                                       "Feature 348216", true)
                            }
                        }
                    }

                }
            }
            KEEP_ALIVE -> { // keep-alive ping request
                // Only waits for the ping to be sent on the shared pool; no registrar call is made
                // before the common one below.
                cor.runInContext { CommunicationMonitor.sendKeepAlivePing(CommunicationMonitor.KeepAliveReason.ECHO) }
            }
            ECHO -> {
                // Echo feature
                cor.runInContext { echoPush(pnData) }
                pushNotificationsRegistrar.call(context, pnData)
                return true
            }
            REQUEST_LOGS -> { }
            else -> { }
        }

        pushNotificationsRegistrar.call(context, pnData)
        return true
    }

    private fun onSlaOverWarning() {
        notificationsWrapper.notifySlaOver()
        AlertModel.instance.ding(AlertSoundType.NEW_MESSAGE)
    }

    /**
     * Picks the notification text. 102 gets the new-incident title and 103 or 104 get formatter
     * text, with queryData null when no fetch result is available. Any other operation gets the
     * generic incident-updated string.
     */
    private fun textForPushKind(pnData: PNData,
                                queryData: Query3ForIncident? = null): String? = when (pnData.operationId) {

        102 ->
            ResourceStrings.getString(context, R.string.newIncidentPopupTitle)

        103 ->
            (NotificationTextFormatter(context)).buildUpdateText(pnData, queryData)

        104 ->
            (NotificationTextFormatter(context)).buildUpdateText(pnData, queryData)

        else
        ->
            ResourceStrings.getString(context, R.string.incidentUpdated)
    }

    /**
     * Belongs to each instance, not the companion, so only handlers called on the same analyser
     * see each other's adds and removes. A concurrent set is used because the shared pool reads it
     * while handlers change it.
     */
    private val incidentIdsInProcess = ConcurrentSkipListSet<Long>()
    private val notificationsWrapper: NotificationsWrapper by inject()

    /**
     * Patches the user's active missions from the push data.
     */
    fun patchIncidentsFromPnData(pnData: PNData) {

        // Rebuilds the active-mission list before saving it. 102 appends a mission with status 101
        // and 170 appends one with status 151. 110 removes every mission with that incident id, so
        // [A, B] with a close for B becomes [A]. Other operations keep the list as it is.
        val cstore = ConfigurationStore.getInstance()
        val userDetails: UserDetails = cstore.userDetails
        val activeMissions: List<UserDetails.MissionData> =
            when (pnData.operationId) {

                102 ->
                    (userDetails.activeMissions.toList() + UserDetails.MissionData()
                        .fromIncidentDetails(pnData.incidentId, 101))

                170 ->
                    (userDetails.activeMissions.toList() + UserDetails.MissionData()
                        .fromIncidentDetails(pnData.incidentId, 151))

                110 ->
                    (userDetails.activeMissions.filter { it.incidentId != pnData.incidentId }
                     )

                else
                ->
                    userDetails.activeMissions.toList()
            }

        userDetails.activeMissions = activeMissions.toTypedArray()

        // An SOS close also clears the in-SOS flag, before the details are saved.
        if (isCloseReferringToSos(pnData))
            PanicModel.setUserInSosInUserDetails(false)

        cstore.setUserDetails(context, userDetails, true)
    }

    /**
     * Dispatches on operationId and marks the pid done when the handler returns true. For example,
     * 110 returns true and is marked here, while 103 returns false because
     * checkAndUpdateNotification marks it itself. Unknown operations count as true.
     */
    suspend fun process(pnData: VerbosePNData) {

        val opCode = pnData.operationId

        val dropFromHandledPid: Boolean =
            when (opCode) {
                102 -> onNewMission(pnData)

                103,
                104 -> onMissionUpdate(pnData)

                110
                -> onMissionClose(pnData)
                310
                -> onMissionUserCancel(pnData)

                120
                -> onMessagePush(pnData)

                160
                -> onCountdownWarning(pnData)

                170
                -> onCountdownVoid(pnData)

                700
                -> onRemoteControl(pnData)

                else
                -> true
            }

        // message pushes mark their own test id instead
        if (dropFromHandledPid && opCode != 120)
            HandledPidManager.getInstance().markPidDone(pnData.pid)
    }

    /**
     * The sound is launched in the background while the invitation notification is posted right
     * away.
     */
    fun processPtt(pnData: PTTPNData) {
        JMCoroutines.launch { AlertModel.instance.ding(AlertSoundType.NEW_MESSAGE) }
        notificationsWrapper.notifyPttInvitation(pnData)
    }

    /**
     * Alerts only for 102 pushes whose incident has no NO_NOTIFICATION rule, and posts on the UI
     * scope.
     */
    fun setAlertOnNewIncident(pnData: VerbosePNData) {
        if (pnData.operationId == 102 && !PushIncidentBehaviourRules.instance.has(pnData.incidentId, PushIncidentBehaviourRules.Rules.NO_NOTIFICATION)) {
            launchUI { notificationsWrapper.notifyNewIncident(pnData) }
        }
    }
}
