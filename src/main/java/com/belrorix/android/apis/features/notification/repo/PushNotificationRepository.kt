/*
 * Contract for fetching, counting and marking push notifications, with flows that expose the
 * latest fetched list and badge count to observers.
 */
package com.belrorix.android.apis.features.notification.repo

import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import kotlinx.coroutines.flow.Flow

interface PushNotificationRepository {
    suspend fun getCountUserPushNotification(): Int
    suspend fun updatePushNotifications(notifications: List<LocalPushNotification>) : Result<Unit>
    suspend fun getPushNotifications(): List<LocalPushNotification>
    val badgeCount: Flow<Int>
    val pushNotifications: Flow<List<LocalPushNotification>>
}
