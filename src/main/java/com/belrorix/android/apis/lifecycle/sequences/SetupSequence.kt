/*
 * Brings up, in a fixed order, the stores, managers and monitors that a logged-in session needs.
 * It then sends through FirebaseManager and schedules the app heartbeat from the organization's
 * keep-alive setting. ServiceRestartSequence starts this sequence after it brings the shell
 * service back up.
 */
package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context
import com.belrorix.android.apis.AppHeartbeatTimerReceiver
import com.belrorix.android.apis.features.RepoRegistry
import com.belrorix.android.apis.features.policies.model.PoliciesModel
import com.belrorix.android.apis.jsbridge.event_handlers.countdown_panic.CountDownPanicHandler
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.UpsertAggregator
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mission.IncidentDetailsStore
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.pushnotifications.firebase.FirebaseManager
import com.belrorix.android.apis.model.systemstate.AutoOnSceneEngine
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.model.systemstate.SystemState

/**
 * The SETUP sequence: brings up what a logged-in user's session runs on, the parts that
 * LogoutSequence shuts down again.
 */
class SetupSequence(context: Context, type: SequenceType) : Sequence(context, type) {
    override suspend fun executeInternal() {
        // The configuration is restored before the EULA check because its org configs are read
        // again at the end to size the heartbeat.
        val configuration = ConfigurationStore.restoreAndGet(context)
        if (!LifeCycleShell.hasAcceptedEula(context)) {
            // This is the same check and failure that ServiceRestartSequence makes, so both
            // sequences report a missing login in the same way.
            fail("No logged-in user", true, FaultPrognosis.MAY_RETRY_SIMILAR)
        }

        // Each step here runs on every SETUP run. The initIfNeeded calls guard against repeat
        // setup by their name only, while the plain init calls run again each time.
        UpsertAggregator.init()
        IncommunicadoManager.init(context)
        SystemState.getInstance().initIfNeeded(context)
        LocationFacade.init(context)
        IncidentDetailsStore.init()
        PanicShell.getInstance(context).initIfNeeded(context)
        CountDownPanicHandler.getInstance().attach(context)
        // The returned instance is discarded, so this call is made only to create the engine.
        AutoOnSceneEngine.getInstance(context)
        CommunicationMonitor.start(context)
        RepoRegistry.init()
        PoliciesModel.get(context).init()
        FirebaseManager(context).send()

        // The org's keep-alive period, in seconds; without one no heartbeat is scheduled.
        val keepAliveSec = configuration.orgConfigs.get(CommonConsts.OrgConfigs.KEEP_ALIVE_DURATION)?.toLongOrNull()
        // For example, a setting of "30" parses to 30 and becomes 30,000 ms. A value of "0", "-5"
        // or "abc", or no setting at all, passes null instead.
        AppHeartbeatTimerReceiver.scheduleHeartbeat(context, keepAliveSec?.takeIf { it > 0 }?.let { it * 1000L })
    }
}
