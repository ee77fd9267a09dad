/*
 * Shows AlertDialog popups in the activity for incoming push data and tracks them by incident id,
 * so that a newer push or a closing incident can dismiss an older popup. showPopup sends PNData to
 * the closure, incident, new-incident or new-message builder according to operationId.
 * showGenPayloadPopup sends PNGenPayload subtypes to the unit and collective-message builders.
 * Most builders register their shown dialog with OpenDialoguesManager, which keeps weak references
 * in a concurrent map and does its dismissals through launchUI. The "show" buttons reach
 * navigation only through the callbacks stored by setCallbacks, and registerListener and
 * unregisterListener attach and detach the incident-change listener.
 */
package com.belrorix.android.apis.ui.notifications

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.text.Html
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentChangeRegistrar
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PNGenPayload
import com.belrorix.android.apis.model.pushnotifications.PushIncidentBehaviourRules
import com.belrorix.android.apis.model.pushnotifications.VerbosePNData
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.connectivity.NetworkConnectivityManager
import com.belrorix.android.apis.utils.coroutines.launchUI
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import strings.ResourceStrings
import app.http.headers.orDefault
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Every dialog, Toast and string lookup uses this activity, so each instance serves only the
 * activity it was built with.
 */
class PushPopupManager(private val activity: AppCompatActivity) : KoinComponent {
    companion object {}

    /**
     * Receives the push data when the user presses a "show" button; one instance handles missions
     * and another handles messages.
     */
    interface PushDataCallback {
        fun handle(pnData: PNData)
    }

    /**
     * Keeps at most one tracked dialog per key, so registering a new dialog for a key replaces the
     * previous entry for that key.
     */
    private class OpenDialoguesManager {

        /**
         * Dialogues that are open for each incident. This is actually a weak
         * reference to the dialogue. We will consider the dialogue dismissed if this weak reference is null
         */
        private val dialogs = ConcurrentHashMap<Long, WeakReference<Dialog>>()

        /**
         * Drops entries whose dialog was garbage collected or is no longer showing; comparing
         * isShowing with true counts a cleared reference as closed. The keys are collected first
         * and removed afterwards.
         */
        private fun removeClosedDialogs() {
            dialogs.entries
                .filter { it.value.get()?.isShowing != true }
                .map { it.key }.forEach { dialogs.remove(it) }
        }

        /**
         * Both the removal and the dismissal are deferred through launchUI, so the entry may still
         * be in the map when this method returns; exceptions are swallowed.
         */
        fun cancelById(incidentId: Long) {
            launchUI {
                try {
                    // remove returns the old reference, and get() is null if the dialog was
                    // collected, so the safe calls skip dismissal in that case and also when the
                    // dialog is already hidden.
                    dialogs.remove(incidentId)?.get().also { it?.takeIf(Dialog::isShowing)?.dismiss() }
                    removeClosedDialogs()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Removes the id's entry unless it already holds a newer dialog. Runs synchronously and
         * never dismisses, because its callers are dismiss listeners whose dialog is already closing.
         */
        fun removeIfCurrent(incidentId: Long, dialogue: DialogInterface?) {
            // remove(key, value) deletes only while the key still maps to this exact reference
            // object. For example, if popup A for id 5 was replaced by popup B, A's dismiss
            // listener passes A, the takeIf check fails, and B stays tracked.
            dialogs[incidentId]?.takeIf { it.get() == null || it.get() === dialogue }
                ?.let { dialogs.remove(incidentId, it) }
            removeClosedDialogs()
        }

        /**
         * Dismisses the given dialog on the UI, then calls cancelById, which schedules a second UI
         * task to drop the map entry.
         */
        fun removeDialog(di: DialogInterface?, incidentId: Long) {
            launchUI {
                di?.dismiss()
                cancelById(incidentId)
                removeClosedDialogs()
            }
        }

        fun registerDialog(incidentId: Long, dialogue: Dialog) {
            launchUI {
                try {
                    // put returns the reference it replaced. If that older dialog is still showing
                    // it is dismissed, so only one tracked dialog stays visible per key.
                    dialogs.put(incidentId, WeakReference(dialogue))?.get()
                        .takeIf { it?.isShowing == true }?.dismiss()
                    removeClosedDialogs()
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Stays null until setCallbacks runs; before then, "show" actions on incident popups reach no
     * navigation.
     */
    private var missionCallback: PushDataCallback? = null

    /**
     * Also null until setCallbacks; the new-message "show" button does nothing else while it is
     * unset.
     */
    private var messageCallback: PushDataCallback? = null

    private val dialoguesManager: OpenDialoguesManager = OpenDialoguesManager()

    /**
     * A single instance, so that unregisterListener removes the same object that registerListener
     * added.
     */
    private val incidentChangeListener = IncidentChangeListener()

    fun unregisterListener() {
        IncidentChangeRegistrar.remove(incidentChangeListener)
    }

    /**
     * Resolved lazily through Koin on first use.
     */
    private val notificationsWrapper by inject<NotificationsWrapper>()

    /**
     * Reads the reason first. A null reason makes the chain null, so nothing is shown or
     * registered.
     */
    private fun showIncidentClosedDialog(data: VerbosePNData) {
        val incidentId = data.incidentId
        // The else branch returns from the whole function out of the inline let. Only
        // ABORTED_FROM_INCIDENT and INCIDENT_CLOSED produce a dialog.
        data.reason?.let { r ->
            AlertDialog.Builder(activity)
                .setMessage(
                    when (r) {
                        PNData.IncidentCancellationReason.ABORTED_FROM_INCIDENT ->
                            ResourceStrings.getString(
                                activity, R.string.abortedFromIncidentForMissionX,
                                incidentId
                            )
                        PNData.IncidentCancellationReason.INCIDENT_CLOSED ->
                            ResourceStrings.getString(
                                activity, R.string.incidentXClosed,
                                incidentId
                            )
                        else -> return
                    }
                )
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setOnCancelListener(CancelListener(incidentId))
                .setNegativeButton(
                    android.R.string.ok,
                    AcknowledgeClickListener(data.incidentId, data.reason)
                )
        }?.apply {
            // Untracks the dialog however it closes, so the map does not keep a dismissed entry;
            // an entry that a newer popup for the id now holds stays.
            setOnDismissListener { di -> dialoguesManager.removeIfCurrent(incidentId, di) }
        }?.show()?.let { dialog ->
            dialoguesManager.registerDialog(incidentId, dialog)
        }
    }

    /**
     * Handles the OK button of the closure dialog: it cancels the incident's notification, reports
     * the acknowledgment and then untracks the dialog.
     */
    private inner class AcknowledgeClickListener(
        private val incidentId: Long,
        private val reason: PNData.IncidentCancellationReason?
    ) :
        DialogInterface.OnClickListener {
        override fun onClick(dialogue: DialogInterface, which: Int) {
            getWrapperForIncident(incidentId) //cancel notification
            // A null reason is reported as NONE.
            IncidentStateActions.reportAcknowledgeForClosureReason(
                activity,
                incidentId,
                reason ?: PNData.IncidentCancellationReason.NONE
            )
            dialoguesManager.removeDialog(dialogue, incidentId)
        }
    }

    /**
     * Fires when a cancelable dialog is cancelled, for example by back press, and dismisses and
     * untracks it like the buttons do.
     */
    private inner class CancelListener(private val incidentId: Long) :
        DialogInterface.OnCancelListener {
        override fun onCancel(dialogue: DialogInterface) {
            dialoguesManager.removeDialog(dialogue, incidentId)
        }
    }

    /**
     * The key is the SLA incident id unless that id is -1. For example, slaIncidentId -1 with
     * incidentId 42 gives 42, while slaIncidentId 7 gives 7.
     */
    private fun showIncidentDialog(data: VerbosePNData) {
        val incidentId =
            if (data.slaIncidentId == -1L)
                data.incidentId
            else
                data.slaIncidentId

        val formatter = NotificationTextFormatter(activity)

        var title: CharSequence = formatter.buildVerboseTitle(data)
        // 103 uses the push description, or a formatted one through orDefault; 104 uses the
        // location name; 160 uses the fixed SLA warning text; any other code gives an empty body.
        val body = when (data.operationId) {
            103 -> orDefault(data.description, formatter.buildDescription(data))
            104 -> data.locationDisplayedName
            160 -> ResourceStrings.getString(
                activity,
                R.string.slaOverWarningText
            )
            else -> ""
        }
        // When the rules reject a popup, the title and body appear in a long Toast instead, and
        // nothing is registered.
        if (!shouldShowPopup(data)) {
            Toast.makeText(activity, "$title\n$body", Toast.LENGTH_LONG).show()
            return
        }

        // A missing RESPONDER fragment counts as not visible, so the "Show" button is still added.
        val responderFragment = activity.supportFragmentManager.findFragmentByTag("RESPONDER")
        val isResponderFragmentVisible = responderFragment?.isVisible == true

        // Escort warnings get their title wrapped in a bold, italic, coloured font tag, which is
        // then parsed into styled text with the legacy HTML mode.
        if (data.operationId == CommonConsts.MmisCodes.ESCORT_WARNING) {
            title = title.toString().let { tHtml ->
                    "<font color='#C70039'><b><i>$tHtml</i></b></font>"
                }.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
        }

        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(body)
            .setOnCancelListener(CancelListener(incidentId))
            .setNegativeButton(
                ResourceStrings.getString(activity, R.string.close)
            ) { di, _ ->
                getWrapperForIncident(incidentId) //cancel notification
                // Dismisses and untracks the dialog after cancelling the incident's notification.
                dialoguesManager.removeDialog(di, incidentId)
            }.setOnDismissListener { di -> dialoguesManager.removeIfCurrent(incidentId, di) }
            .also {

                // The "Show" button exists only while the responder screen is not visible.
                if (isResponderFragmentVisible == false) {
                    it.setPositiveButton(
                        ResourceStrings.getString(activity, R.string.show)
                    ) { _, _ ->
                        val net = NetworkConnectivityManager.getOrCreate(activity)
                        // Without an available transport, a warning dialog opens instead, and the
                        // notification is not cancelled. This warning dialog is not tracked.
                        if (!net.hasAvailableTransport()) {
                            val dlg = AlertDialog.Builder(activity)
                                .setTitle(ResourceStrings.getString(activity, R.string.warning))
                                .setMessage(
                                    ResourceStrings.getString(
                                        activity,
                                        R.string.showIncidentNoConnectivity
                                    )
                                )
                                .setNegativeButton(
                                    ResourceStrings.getString(activity, R.string.close)
                                ) { _, _ -> }
                                .create()
                            dlg.show()
                        } else {
                            getWrapperForIncident(incidentId) //cancel notification

                            // The name of the top back stack entry is used as a fragment tag; an
                            // empty back stack gives a null fragment and so leads to the mission
                            // callback.
                            val fm = (activity as? AppCompatActivity)?.supportFragmentManager
                            val fragment = fm?.takeIf { it.backStackEntryCount > 0 }?.let { manager ->
                                val fragTag = manager.getBackStackEntryAt(manager.backStackEntryCount - 1).name
                                manager.findFragmentByTag(fragTag)
                            }
                            val customArgsFragment = fragment as? CustomArgsFragment

                            // The top fragment can take the push itself through willReceiveEvent;
                            // only when it is absent, is not a CustomArgsFragment, or returns
                            // false does missionCallback navigate.
                            if (customArgsFragment == null ||
                                !customArgsFragment.willReceiveEvent(
                                    CustomArgsFragment.EventKinds.PUSH,
                                    data
                                )
                            ) {
                                missionCallback?.handle(data)
                            }
                        }

                    }
                }
            }.show()

        // Registered after show(), so the map holds a dialog that is already on screen.
        dialoguesManager.registerDialog(incidentId, dialog)
    }

    /**
     * Not registered with the dialog manager, so cancelById and newer popups leave it open.
     */
    private fun showNewMessageDialog(data: VerbosePNData) {
        AlertDialog.Builder(activity)
            .setMessage(ResourceStrings.getString(activity, R.string.newMessageArrived))
            .setPositiveButton(ResourceStrings.getString(activity, R.string.show)) { di, _ ->
                di.dismiss()
                messageCallback?.handle(data)
            }.setNegativeButton(ResourceStrings.getString(activity, R.string.cancel)) { di, _ ->
                di.dismiss()
            }.show()
    }

    private fun showNewIncidentDialog(data: VerbosePNData) {
        val title = ResourceStrings.getString(activity, R.string.newIncidentPopupTitle)
        // The bold incident kind and the italic location are joined with a line break and parsed
        // as HTML.
        val body = Html.fromHtml("<b>" + data.incidentKindName + "</b><br/>" +
                "<i>" + data.locationDisplayedName + "</i>")
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(body)
            .setPositiveButton(ResourceStrings.getString(activity, R.string.show)) { _, _ ->
                getWrapperForIncident(data.incidentId) //cancel notification
                // Navigates only if setCallbacks supplied a mission callback; the Close button
                // relies on the default dismissal.
                missionCallback?.handle(data)
            }
            .setNegativeButton(ResourceStrings.getString(activity, R.string.close)) { _, _ ->
            }
            .setOnDismissListener { di -> dialoguesManager.removeIfCurrent(data.incidentId, di) }
            .show()
        dialoguesManager.registerDialog(data.incidentId, dialog)
    }

    /**
     * The formatter returns a title and text pair that is destructured here.
     */
    private fun showRemovedFromUnitDialog(unit: PNGenPayload.RemovedFromUnit) {
        val formatter = NotificationTextFormatter(activity)
        val (title, text) = formatter.buildRemovedFromUnit(unit)

        val dialog = AlertDialog.Builder(activity)
            .setMessage(text)
            .setTitle(title)
            .setPositiveButton(
                ResourceStrings.getString(activity, android.R.string.ok)
            ) { di, _ ->
                di.dismiss()
            }.setOnDismissListener {
                // Any dismissal calls showMessage with empty texts and remove set to true.
                notificationsWrapper.showMessage(
                    titleText = "",
                    bodyText = "",
                    remove = true
                )
            }.show()

        // Key shared by dialogues that are not bound to an incident
        dialoguesManager.registerDialog(72057594037927936L, dialog)
    }

    private fun showAssignedToUnitDialog(unit: PNGenPayload.AssignedToUnit) {
        val formatter = NotificationTextFormatter(activity)
        val (title, text) = formatter.buildAssignedToUnit(unit)

        val dialog = AlertDialog.Builder(activity)
            .setMessage(text)
            .setTitle(title)
            .setPositiveButton(
                ResourceStrings.getString(activity, android.R.string.ok)
            ) { di, _ ->
                di.dismiss()
            }.setOnDismissListener {
                notificationsWrapper.showMessage(
                    titleText = "",
                    bodyText = "",
                    remove = true
                )
            }.show()

        // Uses the same fixed key as the removed-from-unit and collective dialogs, so a
        // still-showing dialog of those kinds is dismissed when this one registers.
        dialoguesManager.registerDialog(72057594037927936L, dialog)
    }

    /**
     * Has no dismiss listener, so its entry leaves the map only through a later prune or a
     * replacement under the shared key.
     */
    private fun showCollectiveMessage(message: PNGenPayload.CollectiveMessage) {
        val formatter = NotificationTextFormatter(activity)
        val (title, text) = formatter.buildCollectiveMessage(message)

        val dialog = AlertDialog.Builder(activity)
            .setMessage(Html.fromHtml(text))
            .setTitle(title)
            .setPositiveButton(
                ResourceStrings.getString(activity, android.R.string.ok)
            ) { di, _ ->
                di.dismiss()
            }.show()
        dialoguesManager.registerDialog(72057594037927936L, dialog)
    }


    /**
     * Does business logic to determine if the supplied [data] should appear within a popup
     */
    private fun shouldShowPopup(data: PNData): Boolean =
            when (data.operationId) {
            // Listed codes give a fixed answer, except 103, which gives null and falls through to
            // shouldShowForUpdateType. A null from there becomes false. For example, 700 gives
            // false, and an unlisted code gives false.
            110 -> true
            120 -> true
            160 -> true
            310 -> true
            700 -> false
            102 -> true
            103 -> null
            104 -> true
            else -> false
            } ?: shouldShowForUpdateType(data) ?: false

    /**
     * Checks the [PNData.updateType] of the supplied [data].
     * If any text has been updated, this function should return `true`
     *
     * @returns:
     *      When `true`, we should show a textual popup (as the information has been updated)
     *      When `null`, we don't have enough information to say whether a popup should be shown
     *      or not - other conditions apply too..
     *      When `false`, we absolutely can't show a popup as there is no text to update
     */
    private fun shouldShowForUpdateType(data: PNData): Boolean? =
        if (!(data.operationId in setOf(CommonConsts.MmisCodes.MISSION_DETAILS_UPDATE, CommonConsts.MmisCodes.MISSION_LOCATION_UPDATE)))
            /**
             * Codes outside the two update constants return null, which leaves the decision to the
             * caller's fallback.
             */
            null
        else when (data.updateType) {
            // Every update type listed here except NONE returns true.
            PNData.UpdateType.NEW_MESSAGE -> true
            PNData.UpdateType.CALLER_DETAILS_CHANGED -> true
            PNData.UpdateType.DESTINATION_CHANGED -> true
            PNData.UpdateType.FIRST_RESPONDER_ARRIVED -> true
            PNData.UpdateType.FORM_VALUES -> true
            PNData.UpdateType.FLASH_UPDATE -> true
            PNData.UpdateType.SLA_ARRIVAL_TIME_CHANGED -> true
            PNData.UpdateType.DYNAMIC_REPORT -> true
            PNData.UpdateType.MISSION_KIND -> true
            PNData.UpdateType.LOCATION_UPDATE -> true
            PNData.UpdateType.MANUAL_STATUS -> true
            PNData.UpdateType.PRIORITY -> true
            PNData.UpdateType.OTHER -> true
            PNData.UpdateType.NONE -> false
        }

    /**
     * True only for ESCORT_OVER or SLA_OVER reminders; other 160 pushes show nothing.
     */
    private fun isReminderEscalation(data: PNData) =
        data.reminderActivateType == PNData.ReminderActivateType.ESCORT_OVER ||
                data.reminderActivateType == PNData.ReminderActivateType.SLA_OVER


    fun setCallbacks(
        navigateToMissionRunnable: PushDataCallback,
        navigateToMessageCallback: PushDataCallback
    ): PushPopupManager {
        // Returns this, so the call can be chained after the constructor.
        missionCallback = navigateToMissionRunnable
        messageCallback = navigateToMessageCallback
        return this
    }

    fun showPopup(pnData: PNData) {
        val incidentId = pnData.incidentId
        // Any tracked dialog for this incident id is cancelled before routing, even for codes that
        // have no branch below.
        dialoguesManager.cancelById(incidentId)
        // Plain PNData is wrapped so that the builders can read the verbose fields.
        val data = (pnData as? VerbosePNData) ?: VerbosePNData(pnData)

        when (data.operationId) {
            110 -> {
                showIncidentClosedDialog(data)
            }
            103 -> {
                showIncidentDialog(data)
            }
            104 -> {
                showIncidentDialog(data)
            }
            102 -> {
                // A new incident is skipped when the NO_NOTIFICATION rule is set for its id.
                if (!PushIncidentBehaviourRules.instance.has(
                        incidentId,
                        PushIncidentBehaviourRules.Rules.NO_NOTIFICATION
                    )
                ) {
                    showNewIncidentDialog(data)
                }
            }
            120 -> {
                showNewMessageDialog(data)
            }
            160 -> {
                if (isReminderEscalation(data))
                    showIncidentDialog(data)
            }
        }
    }

    /**
     * Unhandled payload subtypes are ignored.
     */
    fun showGenPayloadPopup(pushData: PNGenPayload) {
        when (pushData) {
            is PNGenPayload.RemovedFromUnit -> showRemovedFromUnitDialog(pushData)
            is PNGenPayload.AssignedToUnit -> showAssignedToUnitDialog(pushData)
            is PNGenPayload.CollectiveMessage -> showCollectiveMessage(pushData)
            else -> {}
        }
    }

    fun registerListener() {
        IncidentChangeRegistrar.register(incidentChangeListener)
    }

    /**
     * This listener listens for incident changes, including close event and closing status change.
     * Once it detects any change in a closing state, it will cancel its push popup.
     */
    private inner class IncidentChangeListener : IncidentChangeRegistrar.OnIncidentChangeListener {

        /**
         * Status ids that count as closing the incident for a NATIVE_INCIDENT_CHANGE event.
         */
        private val closingStatusIds = setOf(CommonConsts.StatusesInServer.CANT_GO_TO_EVENT, CommonConsts.StatusesInServer.CANCELED_EVENT, CommonConsts.StatusesInServer.CANCELED_EVENT_MANUAL)

        override fun onIncidentChange(
            eventType: IncidentChangeRegistrar.Event, incidentId: Long, statusId: Int
        ) {
            // Because && binds tighter than ||, a close event always cancels, while a change event
            // cancels only with a closing status. For example, NATIVE_INCIDENT_CHANGE with
            // CANCELED_EVENT cancels the popup.
            if (eventType == IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CLOSE ||
                eventType == IncidentChangeRegistrar.Event.NATIVE_INCIDENT_CHANGE &&
                closingStatusIds.contains(statusId)
            ) {
                dialoguesManager.cancelById(incidentId)
            }
        }
    }

    /**
     * Returns whatever cancelIncident returns for the id.
     */
    private fun getWrapperForIncident(incidentId: Long): NotificationsWrapper =
        notificationsWrapper.cancelIncident(incidentId)
}
