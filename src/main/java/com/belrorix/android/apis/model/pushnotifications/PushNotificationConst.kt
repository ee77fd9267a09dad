/*
 * Holds push payload keys, most of them as a Support pair of a new key and a legacy key. PTTPNData
 * and PNGenPayload extend this class so the names are in scope unqualified, and they index a pair
 * with a PushSupport to pick the key for that payload format. Only PUSH_NEW selects the new key;
 * every other PushSupport value gets the legacy one.
 */
package com.belrorix.android.apis.model.pushnotifications

import androidx.annotation.Keep

/**
 * Push notification constants that have new and legacy values
 */
@Keep
open class PushNotificationConst {
    data class Support(val newValue: String, val legacyValue: String) {
        /**
         * Lets callers write KEY[support]; OPERATION_ID with PUSH_NEW gives "operationId", and
         * with any other value gives "o".
         */
        operator fun get(support: PushSupport) = when (support) {
            PushSupport.PUSH_NEW -> newValue
            else -> legacyValue
        }
    }

    enum class PNPayloadType {
        BUNDLE
    }

    /**
     * Nested object, so these keys are reached as Verbose.TEST_MESSAGE rather than unqualified
     * from subclasses.
     */
    object Verbose {
        val TEST_MESSAGE = Support(
            "messageBody",
            "testMessage"
        )

        val TEST_HEADER = Support(
            "messageHeader",
            "testHeader"
        )
    }

    companion object {
        /**
         * Plain strings with no legacy variant, used under the same name for every PushSupport.
         */
        const val PAYLOAD_TYPE = "PayloadType"
        const val NOTIFICATION_TITLE = "notification_title"
        const val NOTIFICATION_BODY = "notification_body"

        val IS_SOS_CLOSED = Support(
            "isSosClosed",
            "prev_status"
        )

        /**
         * Both halves hold the same string, so the lookup ignores the support; ID, PID, BODY and
         * several others follow the same pattern.
         */
        val INCIDENT_DESCRIPTION_ATTR = Support(
            "incident_destination",
            "incident_destination"
        )

        val OPERATION_ID = Support(
            "operationId", "o"
        )

        val ORGANIZATION_ID = Support(
            "organizationId", "oid"
        )

        val PID = Support(
            "pid", "pid"
        )

        /**
         * The two keys differ only in letter case, and map and Bundle lookups are case-sensitive,
         * so the support choice still matters.
         */
        val USER_ID = Support(
            "Userid", "userid"
        )

        val INCIDENT_ID = Support(
            "incidentId", "mid"
        )

        val SOS_INCIDENT_ID = Support(
            "escortSosIncidentId",
            "escort_sos_incident_id"
        )

        val ESCORT_ACTIVATION_TIME = Support(
            "escortActivationTime",
            "escort_activation_time"
        )

        val MESSAGE_ID = Support(
            "messageId",
            "testid"
        )

        val PRIORITY = Support(
            "priority", "priority"
        )

        val CLOSE_REASON_ID = Support(
            "closeReasonId", "reason"
        )

        val MESSAGE_PRIORITY = Support(
            "messagePriority",
            "testPriority"
        )

        val UPDATE_TYPE = Support(
            "updateTypeId","update_type"
        )

        val REMINDER_ACTIVATE_TYPE = Support(
            "reminderActivateTypeName",
            "reminder_activate_type"
        )

        val SLA_INCIDENT_ID = Support(
            "slaIncidentId",
            "incident_id"
        )

        val BODY = Support(
            "body", "body"
        )

        val TIME_LEFT = Support(
            "time_left",
            "time_left"
        )

        val ACTION_TYPE = Support(
            "actionType",
            "action_type"
        )

        val WAKEUP_TEXT = Support(
            "wakeupText",
            "wakeup_text"
        )

        val RAW_DATA = Support(
            "rawData", "rawData"
        )

        val MISC_ATTRIBUTES = Support(
            "miscAttributes",
            "miscAttributes"
        )

        val PUSH_TYPE_ID = Support(
            "pushTypeId",
            "push_type_id"
        )

        val UNIT_ID = Support(
            "unitId", "unit_id"
        )

        val UNIT_NAME = Support(
            "unitName", "unit_name"
        )

        val UNIT_USER_ID = Support(
            "unitUserId",
            "unit_user_id"
        )

        /**
         * The policy and color keys also differ between formats only in the case of their first
         * letter.
         */
        val POLICY_ID = Support(
            "policyId", "PolicyId"
        )

        val POLICY_NAME = Support(
            "policyName",
            "PolicyName"
        )

        val POLICY_TYPE = Support(
            "policyType",
            "PolicyType"
        )

        val COLOR_CODE = Support(
            "colorCode", "ColorCode"
        )

        val COLOR_NAME = Support(
            "colorName", "ColorName"
        )

        val ID = Support(
            "Id", "Id"
        )

        /**
         * Read by CollectiveMessage.content, which tries the selected key and then the legacy key,
         * so a new-format map carrying "BodyMsg" still yields a body.
         */
        val BODY_MESSAGE = Support(
            "bodyMsg", "BodyMsg"
        )

        val SUBJECT_MESSAGE = Support(
            "subjectMsg",
            "SubjectMsg"
        )

        /**
         * The PTT keys below are read by both PTTPNData constructors and written back by its
         * toBundle.
         */
        val PTT_INVITE_CREATION_TIME = Support(
            "pttInviteCreationTime",
            "ptt_invite_creation_time"
        )

        val PTT_GROUP_ID = Support(
            "pttGroupId", "ptt_group_id"
        )

        val PTT_DISPLAY = Support("Display", "Display")

        val PTT_GROUP_NAME = Support(
            "pttGroupName",
            "ptt_group_name"
        )

        val PTT_ACTION_TYPE_NAME = Support(
            "pttActionTypeName",
            "ptt_action_type"
        )

        val PTT_CHANNEL_ID = Support(
            "pttChannelId",
            "ptt_channel_id"
        )
    }
}
