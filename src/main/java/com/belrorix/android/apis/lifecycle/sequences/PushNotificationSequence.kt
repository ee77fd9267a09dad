/*
 * Handles one incoming push notification by trying the bundle in extras against three formats in
 * turn: a PTT notification, then a payload built by PushNotificationParser, then the older verbose
 * format. A match on either of the first two hands the data to its processor and returns at once.
 * The older path starts the alert sound, patches incidents and sets the new-incident alert, waits
 * one second, refreshes system state, tells AlertModel and finally processes the data on the main
 * thread.
 */
package com.belrorix.android.apis.lifecycle.sequences

import android.content.Context

import app.alerts.AlertSoundPlayer

import com.belrorix.android.apis.model.alert_model.AlertModel
import com.belrorix.android.apis.model.communication.CommunicationMonitor
import com.belrorix.android.apis.model.pushnotifications.PNData
import com.belrorix.android.apis.model.pushnotifications.PTTPNData
import com.belrorix.android.apis.model.pushnotifications.PushNotificationAnalyser
import com.belrorix.android.apis.model.pushnotifications.PushNotificationParser
import com.belrorix.android.apis.model.pushnotifications.PushNotificationsV2Processor
import com.belrorix.android.apis.model.pushnotifications.PushSupport
import com.belrorix.android.apis.model.pushnotifications.VerbosePNData
import com.belrorix.android.apis.model.systemstate.SystemState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PushNotificationSequence(context: Context, type: SequenceType) :
    Sequence(context, type) {
    override suspend fun executeInternal() {
        // This runs before the extras check, so a push with no extras is still reported.
        CommunicationMonitor.reportPush()

        // With no extras there is nothing to parse, so the sequence ends without raising a fault.
        val bundle = extras ?: return

        // Try the PTT format first: if the bundle is a valid PTT notification,
        // handle it and stop here.
        val pushSupport = PushSupport.fromBundle(bundle)
        val pttPushData = PTTPNData(bundle, pushSupport)
        if (pttPushData.isValid()) {
            PushNotificationAnalyser(context).processPtt(pttPushData)
            return
        }

        val payload = PushNotificationParser.payloadFactory(bundle, pushSupport)

        // If the payload's not null, then it came with the new notification format!
        if (payload != null) {
            PushNotificationsV2Processor.process(context, payload)
            return
        }

        val pushNotificationAnalyser = PushNotificationAnalyser(context)

        // This is the old notification format.
        AlertSoundPlayer.getOrCreate.start(context)
        var pnData = PNData(pushSupport)
        // This VerbosePNData is the one object passed through patching, alerting, AlertModel and
        // final processing.
        val verboseData = VerbosePNData(pnData).fromBundle(bundle)
        pushNotificationAnalyser.patchIncidentsFromPnData(verboseData)
        pushNotificationAnalyser.setAlertOnNewIncident(verboseData)

        // Wait 1000ms before forcing a system state refresh.
        delay(1000)
        // When initIfNeeded returns null, the safe call skips the refresh and the sequence goes
        // on.
        SystemState.getInstance().initIfNeeded(context)
            ?.apply{
                refreshPreparednessLevelAndWorkStateFromConfig()
            }

        AlertModel.instance.onPushNotification(verboseData)

        // Only this last step is moved to the main dispatcher; the steps before it run in the
        // caller's context.
        withContext(Dispatchers.Main) {
            pushNotificationAnalyser.process(verboseData)
        }
    }

}
