/*
 * Builds the intents behind notification taps and reads them back when they fire. Action intents
 * carry a type name and an incident id, and point ShellService at ActionHandler by its class name.
 * ActionHandler maps the type back to a step: it reports the incident state, or aborts or restarts
 * an SOS through PanicModel. It then cancels the SOS notice and, if asked, opens the responder
 * screen. The companion helpers add the push data and the launch flag that the handler checks, and
 * channel intents open the PTT screen directly.
 */
package com.belrorix.android.apis.ui.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belrorix.android.apis.features.channels.model.Channel
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.mission.IncidentStateActions
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PushSupport
import com.belrorix.android.apis.ui.screens.IntentFactory
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames

/**
 * Intents behind the buttons of incident and SOS notices. They wake ShellService, which hands
 * them to [ActionHandler]; a channel message opens its channel.
 */
class NotificationIntentFactory(private val context: Context) {

    enum class Type {
        ACCEPT,
        EN_ROUTE,
        REJECT,
        CLOSED_MISSION,
        CLICK_CLOSED_SOS,
        REOPEN_CLOSED_SOS
    }

    /**
     * With addExtras false, the intent carries no type, so ActionHandler returns at once and does
     * nothing.
     */
    fun buildActionIntent(type: Type, incidentId: Long, addExtras: Boolean): Intent =
        ShellService.createIntent(context)
            .setAction(ShellService.wakeUpAction)
            .putExtra("WakeyClassExtra", ActionHandler::class.java.name)
            .apply {
                if (addExtras) {
                    putExtra(TYPE_EXTRA, type.name)
                    putExtra(INCIDENT_ID_EXTRA, incidentId)
                }
            }

    fun buildChannelIntent(channel: Channel, isText: Boolean): Intent =
        IntentFactory.createScreenIntent(context, ScreenNames.PTT, 0L, true)
            .putExtra("EntityId", channel.entityId)
            .putExtra("ChannelType", channel.channelType)

    /**
     * Reports the answer that the button stands for, then opens the incident when asked to.
     */
    class ActionHandler : ShellService.WakeyWakeyListener {
        override fun wakeyWakey(context: Context, bundle: Bundle) {
            // The type is matched by enum name, so a missing or unknown name stops the handler
            // before anything runs, cancelSos included.
            val type = bundle.getString(TYPE_EXTRA)?.let { name -> Type.entries.firstOrNull { it.name == name } } ?: return
            // A missing incident id gives -1, and that value is still passed on to the state
            // reports.
            val incidentId = bundle.getLong(INCIDENT_ID_EXTRA, -1L)
            // The push data is optional and is rebuilt from the bundle that putPnData stored.
            val pnData = bundle.getBundle(PN_DATA_EXTRA)?.let {
                PNData(PushSupport.fromBundle(it)).apply { fromBundle(it) }
            }
            when (type) {
                Type.ACCEPT -> IncidentStateActions.reportState(context, incidentId, CommonConsts.StatusesInServer.ACKNOWLEDGE_EVENT)
                Type.EN_ROUTE -> IncidentStateActions.reportState(context, incidentId, CommonConsts.StatusesInServer.ON_WAY_TO_EVENT)
                Type.REJECT -> IncidentStateActions.reportState(context, incidentId, CommonConsts.StatusesInServer.CANT_GO_TO_EVENT)
                // Without push data, the closure is acknowledged with the reason NONE.
                Type.CLOSED_MISSION -> IncidentStateActions.reportAcknowledgeForClosureReason(
                    context, incidentId, pnData?.reason ?: PNData.IncidentCancellationReason.NONE
                )
                Type.CLICK_CLOSED_SOS -> PanicModel.getInstance(context)?.abortSuccess()
                Type.REOPEN_CLOSED_SOS -> PanicModel.getInstance(context)?.startSosByUser(PanicModel.normalSos)
            }
            // This runs after every known type, the incident answers as well as the SOS ones.
            NotificationsWrapper.cancelSos(context)
            // The push data supplies the org and user ids, so the flag alone does not open the
            // screen.
            if (bundle.getBoolean(LAUNCH_MISSION_EXTRA, false) && pnData != null) {
                IntentFactory.startResponderScreen(context, pnData.orgId, pnData.userId, incidentId, true)
            }
        }
    }

    companion object {
        /**
         * The builders and ActionHandler read and write through these same keys.
         */
        private const val TYPE_EXTRA = "NotificationActionType"
        private const val INCIDENT_ID_EXTRA = "IncidentIdExtra"
        private const val PN_DATA_EXTRA = "PnData"
        private const val LAUNCH_MISSION_EXTRA = "ShouldLaunchMission"

        fun putShouldLaunchMission(intent: Intent, launch: Boolean): Intent =
            intent.putExtra(LAUNCH_MISSION_EXTRA, launch)

        fun putPnData(intent: Intent, pnData: PNData): Intent =
            intent.putExtra(PN_DATA_EXTRA, pnData.toBundle())
    }
}
