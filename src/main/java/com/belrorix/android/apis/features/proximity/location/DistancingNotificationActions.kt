/*
 * Models the actions a distancing notification can carry, each pairing a notification id with a
 * string key. The companion factory turns a key and id back into an action, and an unrecognized
 * key maps to Nothing instead of null.
 */
package com.belrorix.android.apis.features.proximity.location

import java.io.Serializable

sealed class DistancingNotificationActions(val notificationId: Int, val actionKey: String): Serializable {
    companion object {
        /**
         * Checkup ignores the passed id and always carries -1, and Nothing always carries -2.
         */
        fun getDistancingNotificationActions(notificationId: Int, actionKey: String) =
            when (actionKey) {
                ACTION_KEY_CHECKUP -> Checkup()
                ACTION_KEY_REPORT_EXPOSED -> ReportExposed(notificationId)
                ACTION_KEY_OPEN_POLICY_SCREEN -> OpenPolicyScreen(notificationId)
                ACTION_KEY_DISMISS_NOTIFICATION -> DismissNotification(notificationId)
                else -> Nothing()
            }
    }

    class ReportExposed(notificationId: Int): DistancingNotificationActions(notificationId, ACTION_KEY_REPORT_EXPOSED)
    class Checkup: DistancingNotificationActions(-1, ACTION_KEY_CHECKUP)
    class OpenPolicyScreen(notificationId: Int): DistancingNotificationActions(notificationId, ACTION_KEY_OPEN_POLICY_SCREEN)
    class DismissNotification(notificationId: Int): DistancingNotificationActions(notificationId, ACTION_KEY_DISMISS_NOTIFICATION)
    //this represents an error to prevent nullables.
    class Nothing: DistancingNotificationActions(-2, ACTION_KEY_NOTHING)
}
