/*
 * Pairs each push notification kind with its API integer code and looks a code back up to its
 * constant.
 */
package com.belrorix.android.apis.model.pushnotifications

enum class GenericPushType(val apiOrdinal: Int) {
    None (0),
    INCIDENT (1),
    MESSAGE (2),
    PTT_INVITE_MESSAGE(3),
    ESCORT_REMINDER(4),
    ESCORT_ACTIVATION(5),
    GCM_TO_FCM (6),
    REMOVED_FROM_UNIT (7),
    ASSIGN_TO_UNIT(8),
    ASSIGNED_POLICY(9),
    REMOVED_POLICY(10),
    COLLECTIVE_MESSAGE (11);

    companion object {
        fun valueOf(apiOrdinal: Int): GenericPushType? {
            for (value in values()) {
                if (apiOrdinal == value.apiOrdinal) return value
            }

            // Unmatched codes such as 12 give null.
            return null
        }
    }
}
