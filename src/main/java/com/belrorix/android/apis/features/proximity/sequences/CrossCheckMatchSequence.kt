/*
 * Responds to a cross-check encounter by turning each device's encounter timestamps into
 * user-facing text and acting on policy flags. The base class execute calls executeInternal, which
 * builds a summary spanning the earliest to latest timestamp across all devices. It then records a
 * pending Exposed status and posts a notification. Depending on the flags, it also requests an
 * alert and emails a per-device breakdown. The flags come from the item passed to the constructor,
 * while the prompt setting is read from the most recent policy in the repo.
 */
package com.belrorix.android.apis.features.proximity.sequences

import android.content.Context

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.model.PolicyFullItem
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.proximity.location.DistancingApi
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.proximity.repo.ProximityRepo
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo
import com.belrorix.android.apis.utils.threading.JMCoroutines

import java.text.SimpleDateFormat
import java.util.Date

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import strings.ResourceStrings

/**
 * Implement the set of actions to respond to a cross encounter event.
 * We use the "CrossCheckMatch" settings to determine how to respond.
 */

class CrossCheckMatchSequence(context: Context,
                              item: PolicyFullItem?,
                              private val encounterTimes: Map<String, List<Long>>,
                              private val timeStampRange: LongRange):
    PolicyEventSequence(context),
    KoinComponent {

    private val policyRepo: PolicyRepo by inject()
    private val proximityRepo: ProximityRepo by inject()
    private val userUpdateRepo: UserUpdateRepo by inject()
    /**
     * A null item leaves this null, so the alert and email steps are both skipped.
     */
    private val crossCheckActions = item?.crossCheckActions

    override suspend fun executeInternal() {
        // Returning here without acting still leaves the base status as Ended.
        if (encounterTimes.keys.isEmpty()) {
            return
        }

        val dateFormatter = SimpleDateFormat("EEE MMM d")
        val timeFormatter = SimpleDateFormat("HH:mm:ss")

        // Spans all devices, so device A [100, 300] and device B [200] give start 100 and end 300.
        val start = encounterTimes.values.flatten().minOrNull() ?: System.currentTimeMillis()
        val end = encounterTimes.values.flatten().maxOrNull() ?: System.currentTimeMillis()

        val simpleEncounterMsg = ResourceStrings.getFormattedString(
            context,
            R.string.shortEncounterMessage,
            dateFormatter.format(Date(start)),
            timeFormatter.format(Date(start)),
            dateFormatter.format(Date(end)),
            timeFormatter.format(Date(end)))

        // Prompting defaults to true when there is no policy or no flag.
        val promptUser = policyRepo.last().getAsNullOrPolicy()?.crossCheckActions?.promptUser ?: true
        // Pending is the inverse of prompting: promptUser false stores the Exposed status as
        // pending.
        val updatePending = !promptUser
        userUpdateRepo.setPendingUserStatus(UserUpdates.UserUpdate.StatusAction.Exposed, updatePending)

        DistancingNotifications().notifyOnCrossMatch(context, promptUser)

        if (crossCheckActions?.sendAlert == true) {
            // The alert request runs to completion before the email step is reached.
            JMCoroutines.withBlocking {
                DistancingApi.requestAlert(simpleEncounterMsg,
                    26)
            }
        }

        if (crossCheckActions?.emailOrSendUser == true) {
            var detailedEncounterMsg = "$simpleEncounterMsg. ${context.getString(
                R.string.proximityWarningDetails)} "

            encounterTimes.forEach { e ->
                detailedEncounterMsg += ResourceStrings.getFormattedString(context,
                    R.string.proximityEncounterWarning, e.key)

                // Each device gets its own window, and its date is formatted from that device's
                // start only.
                val deviceEnd = e.value.max()
                val deviceStart = e.value.min()

                detailedEncounterMsg += " " + ResourceStrings.getFormattedString(context,
                    R.string.detailedEncounterMessage,
                    dateFormatter.format(Date(deviceStart)),
                    timeFormatter.format(Date(deviceStart)),
                    timeFormatter.format(Date(deviceEnd))
                )
            }

            proximityRepo.sendEmail(context.getString(
                R.string.proximityWarning), detailedEncounterMsg)
        }
    }
}
