/*
 * Turns user-status updates, policy changes, proximity encounters and notification taps into
 * follow-up work. Construction registers two listeners with the user-update and policy repos, and
 * shutdown() removes those same instances. A proximity warning runs a CrossCheckMatchSequence on
 * the main dispatcher over a recent time window. A notification tap is parsed, usually dismissed,
 * and mapped to a DoFollowingAction that tells the caller whether to open the policy screen.
 */
package com.belrorix.android.apis.features.proximity.repo.bluetooth

import android.content.Context
import android.content.Intent

import com.belrorix.android.apis.features.Repo
import com.belrorix.android.apis.features.policies.repo.PolicyRepo
import com.belrorix.android.apis.features.proximity.location.DistancingNotificationActions
import com.belrorix.android.apis.features.proximity.location.DistancingNotifications
import com.belrorix.android.apis.features.proximity.location.parseDistancingAction
import com.belrorix.android.apis.features.proximity.sequences.CrossCheckMatchSequence
import com.belrorix.android.apis.features.proximity.sequences.PolicyEventSequence
import com.belrorix.android.apis.features.updates.model.UserUpdates
import com.belrorix.android.apis.features.updates.repo.UserUpdateRepo

import time.Clock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import time.TimeUtil

class ProximityBluetoothRepo(val context: Context) : Repo, KoinComponent {
    private val policyRepo: PolicyRepo by inject()
    private val userUpdateRepo: UserUpdateRepo by inject()
    override suspend fun init() {
    }

    override suspend fun shutdown() {
        // Unregisters the exact Runnable instances added in the init block, so this repo no longer
        // receives callbacks after shutdown.
        userUpdateRepo.unregister(userUpdateSentListener)
        policyRepo.unregisterChange(policyChangedListener)
    }

    /**
     * Does nothing when no update is stored yet; only the Infected status action leads anywhere.
     */
    private val userUpdateSentListener = Runnable {
        val status = userUpdateRepo.userUpdate

        if (status != null) {
            when (status.getStatusAction()) {
                UserUpdates.UserUpdate.StatusAction.Infected -> {
                    onReportInfected()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Re-runs init() on an IO coroutine, but only once the policy repo holds a policy.
     */
    private val policyChangedListener = Runnable {
        if (policyRepo.last() != null) {
            GlobalScope.launch(Dispatchers.IO) {
                init()
            }
        }
    }

    /**
     * Must stay below both listener properties, because Kotlin initializes members in declaration
     * order and the listeners would still be null here otherwise.
     */
    init {
        userUpdateRepo.register(userUpdateSentListener)
        policyRepo.registerChange(policyChangedListener)
    }

    private fun onReportInfected() {
    }

    fun onProximityWarning(encounterTimes: Map<String, List<Long>>) {
        // An empty encounter map returns at once, without launching a coroutine.
        if (encounterTimes.isNotEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                val policy = policyRepo.last().getAsNullOrPolicy()

                val sequence: PolicyEventSequence = CrossCheckMatchSequence(
                    context, policy, encounterTimes,
                    LongRange(TimeUtil.before(14).start().toMillis(), Clock.now())
                )
                sequence.execute()
            }
        }
    }

    enum class DoFollowingAction {
        Nothing, StartPolicyScreen
    }

    /**
     * ReportExposed and OpenPolicyScreen both dismiss their notification and return
     * StartPolicyScreen, while DismissNotification returns Nothing. Checkup and any other action
     * dismiss nothing and fall through to Nothing.
     */
    fun onUserNotificationAction(intent: Intent): DoFollowingAction {
        val notificationAction = intent.parseDistancingAction()
        when (notificationAction) {
            is DistancingNotificationActions.ReportExposed -> {
                DistancingNotifications().dismiss(context, notificationAction.notificationId)
                return DoFollowingAction.StartPolicyScreen
            }
            is DistancingNotificationActions.DismissNotification -> {
                DistancingNotifications().dismiss(context, notificationAction.notificationId)
                return DoFollowingAction.Nothing
            }
            is DistancingNotificationActions.OpenPolicyScreen -> {
                DistancingNotifications().dismiss(context, notificationAction.notificationId)
                return DoFollowingAction.StartPolicyScreen
            }
            else -> {
                when (notificationAction) {
                    is DistancingNotificationActions.Checkup -> {
                        // Intentionally blank
                    }
                    else -> {}
                }
            }
        }
        return DoFollowingAction.Nothing
    }

    companion object {
        private const val TAG = "ProximityBluetoothRepo"
    }
}
