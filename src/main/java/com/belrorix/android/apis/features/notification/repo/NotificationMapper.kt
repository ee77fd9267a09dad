package com.belrorix.android.apis.features.notification.repo

import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import com.belrorix.android.apis.features.notification.model.OperationId
import com.belrorix.android.apis.features.notification.model.Payload
import com.belrorix.android.apis.features.notification.model.PushNotificationData
import com.belrorix.android.apis.features.notification.model.TimeResult
import com.belrorix.android.apis.features.userpushnotification.model.ResponsePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UpdatePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications
import gh.SystemTimeProvider
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * The age is measured against the provider's current time at the moment of mapping, so it goes
 * stale as time passes. A null payload, notification or body gives an empty body, and a missing
 * incident id becomes -1.
 */
fun PushNotificationData.toLocal(timeProvider: SystemTimeProvider): LocalPushNotification {
    val time = extractTime(this.time, timeProvider)
    val body = payload?.notification?.body.orEmpty()
    val action = extractAction(operationId)
    return LocalPushNotification(
        action = action,
        time = time,
        body = body,
        incidentId = payload?.data?.incidentId ?: -1,
        operationId = operationId,
        mobileUserId = mobileUserId,
        organizationId = organizationId,
        notificationId = id
    )
}

/**
 * Any operation id not matched below falls through to the area alert state change action, so this
 * mapping never fails.
 */
fun extractAction(operationId: Long): OperationId {
    return when (operationId) {
        120L -> OperationId.OPERATION_ID_NOTIFICATION_NEW_MESSAGE
        103L -> OperationId.OPERATION_ID_NOTIFICATION_UPDATE_INCIDENT
        104L -> OperationId.OPERATION_ID_NOTIFICATION_UPDATE_ADDRESS_OF_INCIDENT

        102L -> OperationId.OPERATION_ID_NOTIFICATION_NEW_INCIDENT
        110L -> OperationId.OPERATION_ID_NOTIFICATION_CLOSE_INCIDENT
        170L -> OperationId.OPERATION_ID_NOTIFICATION_ESCORT_OR_SLA_ACTIVATION

        200L -> OperationId.OPERATION_ID_NOTIFICATION_GENERIC_API_UPDATE

        150L -> OperationId.OPERATION_ID_NOTIFICATION_PTT_INVITATION_MESSAGE

        160L -> OperationId.OPERATION_ID_NOTIFICATION_ESCORT_OR_SLA_REMINDER

        else -> {
            OperationId.OPERATION_ID_NOTIFICATION_AREA_ALERT_STATE_CHANGED
        }
    }
}

fun extractTime(
    time: String,
    timeProvider: SystemTimeProvider
): TimeResult {
    // Expects ISO-8601 instant text; any other input makes Instant.parse throw, and the exception
    // propagates to the caller.
    val timeNotification = Instant.parse(time)

    // A timestamp in the future gives a negative difference, which is below one minute and so
    // reports Now.
    val durationDiff= timeProvider.now() - timeNotification

    return when {
        // Now (less than 1 minute)
        durationDiff < 1.minutes -> TimeResult.Now

        // Minutes (1 minute to 59 minutes)
        durationDiff < 1.hours -> {
            val minutes = durationDiff.inWholeMinutes
            // inWholeMinutes truncates, so 1m59s still gives 1 and the singular Min.
            if (minutes > 1) TimeResult.Mins(minutes) else TimeResult.Min
        }

        // Hours (1 hour to 23 hours)
        durationDiff < 1.days -> {
            val hours = durationDiff.inWholeHours
            // For example, 90 minutes is under one day, inWholeHours gives 1 and the result is
            // Hour.
            if (hours > 1) TimeResult.Hours(hours) else TimeResult.Hour
        }

        // Days (1 day to 6 days)
        durationDiff < 7.days -> {
            val days = durationDiff.inWholeDays
            if (days > 1) TimeResult.Days(days) else TimeResult.Day
        }

        // Weeks (7 days to under 1 month)
        durationDiff < 30.days -> {
            // Weeks are whole 7-day blocks: 20 days gives 2 and Weeks(2), while 7 to 13 days give
            // Week.
            val weeks = durationDiff.inWholeDays / 7
            if (weeks > 1) TimeResult.Weeks(weeks) else TimeResult.Week
        }

        // Months (30 days to under 1 year)
        durationDiff < 365.days -> {
            // Months are fixed 30-day blocks, so 45 days gives 1 and Month, and 364 days gives 12.
            val months = durationDiff.inWholeDays / 30
            if (months > 1) TimeResult.Months(months) else TimeResult.Month
        }

        // Years (more than 1 year)
        else -> {
            // Years are fixed 365-day blocks with no leap-year handling: 400 days gives Year, and
            // 800 days gives Years(2).
            val years = durationDiff.inWholeDays / 365
            if (years > 1) TimeResult.Years(years) else TimeResult.Year
        }
    }
}

fun List<PushNotificationData>.toLocal(): List<LocalPushNotification> {
    // One provider is created per call and shared by every item in the list.
    val timeProvider = SystemTimeProvider()
    return map { it.toLocal(timeProvider) }
}

fun List<LocalPushNotification>.toUpdateDto(): UserUpdatePushNotifications {
    // Every item sent is flagged both read and old; the filter drops only items whose incidentId
    // is null.
    return UserUpdatePushNotifications(
        updatePushNotificationList = filter { it.incidentId != null }.map { item ->
            UpdatePushNotification(
                Id = item.notificationId,
                orgId = item.organizationId,
                mobileUserId = item.mobileUserId,
                isReadNotification = true,
                isOldNotification = true
            )
        }
    )
}

// Extension function to convert response to domain model
fun ResponsePushNotification.toDomain():
        List<PushNotificationData> {
    // The user and organization ids come from the response envelope, so every resulting item
    // carries the same pair.
    return pushNotificationList.map { apiNotification ->
        // Deserialize the payload string into the Payload object
        val payload = convertToObject<Payload>(apiNotification.payload).getOrNull()

        // A payload that fails to decode becomes null rather than dropping the item, so later
        // mapping gives it an empty body and incident id -1.
        PushNotificationData(
            id = apiNotification.Id,
            mobileUserId = this.mobileId,
            operationId = apiNotification.operationId,
            organizationId = this.orgId,
            payload = payload,
            time = apiNotification.time,
            isReadNotification = apiNotification.isReadNotification
        )
    }
}

/**
 * A new Json instance is built on every call. Unknown keys are skipped so extra server fields
 * don't fail decoding, and defaults and nulls are written out when encoding.
 */
fun getJson() = kotlinx.serialization.json.Json {
    encodeDefaults = true
    explicitNulls = true
    ignoreUnknownKeys = true
}

/**
 * Any decode exception, such as malformed JSON or a missing required field, is returned as a
 * failed Result instead of being thrown.
 */
inline fun <reified T : Any> convertToObject(value: String): Result<T> {
    return try {
        Result.success(getJson().decodeFromString<T>(value))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
