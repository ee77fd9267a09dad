/*
 * Tests PushNotificationRepositoryImpl against an in-test PushNotificationApiDataSource that
 * returns two notifications and records every update request. getPushNotifications turns each
 * notification's JSON payload and timestamp into an action, an incident id, a body and a
 * TimeResult age, and the same list is published to the pushNotifications flow.
 * updatePushNotifications then sends one request that marks each listed notification read,
 * carrying the org and user ids from the response. A second test calls extractTime directly to
 * check how an age is bucketed into a unit.
 */
package com.belrorix.android.apis.features.notification

import com.belrorix.android.apis.features.notification.api.PushNotificationApiDataSource
import com.belrorix.android.apis.features.notification.model.OperationId
import com.belrorix.android.apis.features.notification.model.TimeResult
import com.belrorix.android.apis.features.notification.repo.PushNotificationRepositoryImpl
import com.belrorix.android.apis.features.notification.repo.extractTime
import com.belrorix.android.apis.features.userpushnotification.model.PushNotification
import com.belrorix.android.apis.features.userpushnotification.model.ResponsePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications
import gh.SystemTimeProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** The notifications screen's list: the server's notifications as the user reads them, then marked read. */
class PushNotificationRepositoryTest {

    /**
     * kotlinx Instant.toString gives an ISO-8601 instant; a negative duration gives a time in the
     * future.
     */
    private fun ago(duration: Duration) = (Clock.System.now() - duration).toString()

    /**
     * Collects each update request the fake receives, so the test can require exactly one.
     */
    private val sent = mutableListOf<UserUpdatePushNotifications>()

    private val api = object : PushNotificationApiDataSource {
        // 5 and 9 come back as the orgId and mobileUserId of every update entry. The asserts map
        // kind 102 to a new incident and kind 120 to a new message. The second payload's empty
        // data has no incident and no body.
        override suspend fun getPushNotifications() = Result.success(
            ResponsePushNotification(
                5, 9, 1, 2, listOf(
                    PushNotification(1, 102, """{"data":{"incidentId":77},"notification":{"body":"Fire at the port"}}""", ago(3.hours + 5.minutes), false),
                    PushNotification(2, 120, """{"data":{}}""", ago(20.seconds), false)
                )
            )
        )

        override suspend fun getCountUserPushNotification() = Result.success(2)

        override suspend fun updatePushNotifications(userUpdatePushNotifications: UserUpdatePushNotifications) =
            Result.success(Unit).also { sent += userUpdatePushNotifications }
    }

    @Test
    fun notificationsAreListedWithTheirKindIncidentAndAgeAndAreMarkedReadOnTheServer() = runBlocking {
        val repo = PushNotificationRepositoryImpl(api)

        val list = repo.getPushNotifications()

        assertEquals(
            listOf(OperationId.OPERATION_ID_NOTIFICATION_NEW_INCIDENT, OperationId.OPERATION_ID_NOTIFICATION_NEW_MESSAGE),
            list.map { it.action }
        )
        // A payload without incidentId yields -1.
        assertEquals(listOf(77L, -1L), list.map { it.incidentId })
        // A payload without a notification body yields an empty string.
        assertEquals(listOf("Fire at the port", ""), list.map { it.body })
        // 3 h 5 min is truncated to Hours(3); 20 s counts as Now.
        assertEquals(listOf(TimeResult.Hours(3), TimeResult.Now), list.map { it.time })
        // Fetching also publishes the list, so the flow's first value equals the returned list.
        assertEquals(list, repo.pushNotifications.first())

        repo.updatePushNotifications(list)

        // single(): both notifications go in one request, not one request each.
        val update = sent.single().updatePushNotificationList
        assertEquals(listOf(1L, 2L), update.map { it.Id })
        assertEquals(listOf(5L, 5L), update.map { it.orgId })
        assertEquals(listOf(9L, 9L), update.map { it.mobileUserId })
        // Each entry is sent as read, whatever its earlier state.
        assertEquals(listOf(true, true), update.map { it.isReadNotification })
    }

    @Test
    fun ageIsShownInTheLargestWholeUnit() {
        // A real clock, so the few milliseconds between ago() and extractTime must not cross a
        // unit boundary; every case below sits well inside its bucket.
        val clock = SystemTimeProvider()
        // 90 s is one whole minute, so the singular Min rather than Mins(1).
        assertEquals(TimeResult.Min, extractTime(ago(90.seconds), clock))
        // 310 s gives 5 whole minutes.
        assertEquals(TimeResult.Mins(5), extractTime(ago(5.minutes + 10.seconds), clock))
        // 25 h is one whole day, so the singular Day.
        assertEquals(TimeResult.Day, extractTime(ago(1.days + 1.hours), clock))
        // 20 days holds 2 whole weeks (14 ≤ 20 < 21).
        assertEquals(TimeResult.Weeks(2), extractTime(ago(20.days), clock))
        // 45 days is one whole month, so the singular Month.
        assertEquals(TimeResult.Month, extractTime(ago(45.days), clock))
        // 800 days holds 2 whole years.
        assertEquals(TimeResult.Years(2), extractTime(ago(800.days), clock))
        // A timestamp 5 minutes in the future gives Now rather than a negative age.
        assertEquals(TimeResult.Now, extractTime(ago((-5).minutes), clock))
    }
}
