/*
 * Stores a distancing action in an Intent as two extras, its key and its notification id, and
 * reads it back through the factory in DistancingNotificationActions.
 */
@file:JvmName("DistancingNotificationActionsKt")

package com.belrorix.android.apis.features.proximity.location

import android.content.Intent

const val PARAM_NOTIFICATION_ID = "NotificationId"
const val PARAM_DISTANCING_ACTIONS = "DistancingActions"
const val ACTION_KEY_REPORT_EXPOSED = "ReportExposed"
const val ACTION_KEY_CHECKUP = "Checkup"
const val ACTION_KEY_NOTHING = "Nothing"
const val ACTION_KEY_OPEN_POLICY_SCREEN = "OpenPolicyScreen"
const val ACTION_KEY_DISMISS_NOTIFICATION = "DismissNotification"

fun Intent.addDistancingAction(actionCommand: DistancingNotificationActions): Intent = putExtra(
    PARAM_DISTANCING_ACTIONS, actionCommand.actionKey).putExtra(PARAM_NOTIFICATION_ID, actionCommand.notificationId)

/**
 * A missing id reads as -1 and a missing key as ACTION_KEY_NOTHING, so an Intent without these
 * extras yields a Nothing action rather than null.
 */
fun Intent.parseDistancingAction() = DistancingNotificationActions.getDistancingNotificationActions(
    getIntExtra(PARAM_NOTIFICATION_ID, -1), getStringExtra(PARAM_DISTANCING_ACTIONS) ?: ACTION_KEY_NOTHING
)
