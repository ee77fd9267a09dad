/*
 * Models generic push payloads as a closed set of subclasses, each passing its fixed
 * GenericPushType to the base. CollectiveMessage keeps the raw string map and reads its text on
 * demand, while the others carry parsed, nullable fields.
 */
package com.belrorix.android.apis.model.pushnotifications

sealed class PNGenPayload(val type: GenericPushType) : PushNotificationConst(), PNPayload {
    class CollectiveMessage(val map: Map<String, String?>, val pushSupport: PushSupport) :
        PNGenPayload(GenericPushType.COLLECTIVE_MESSAGE) {
        /**
         * Tries the key pushSupport selects, then the legacy key; for PUSH_NEW that is
         * "subjectMsg" then "SubjectMsg".
         */
        fun title() = map[SUBJECT_MESSAGE.get(pushSupport)] ?: map[SUBJECT_MESSAGE.legacyValue]

        fun content() = map[BODY_MESSAGE.get(pushSupport)] ?: map[BODY_MESSAGE.legacyValue]
    }

    class AssignedPolicy(
        val id: String?,
        val policyId: String?,
        val policyName: String?,
        val colorCode: String?,
        val colorName: String?,
        val policyType: String?
    ) : PNGenPayload(GenericPushType.ASSIGNED_POLICY)

    class RemovedPolicy(val id: String?) : PNGenPayload(GenericPushType.REMOVED_POLICY)
    class AssignedToUnit(val unitId: Long?, val unitUserId: Long?, val unitName: String?) :
        PNGenPayload(GenericPushType.ASSIGN_TO_UNIT)

    class RemovedFromUnit(val unitId: Long?, val unitName: String?) :
        PNGenPayload(GenericPushType.REMOVED_FROM_UNIT)
}
