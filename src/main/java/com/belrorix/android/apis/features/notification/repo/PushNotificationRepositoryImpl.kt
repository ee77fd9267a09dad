/*
 * Implements the repository on top of the API data source and keeps the last fetched list and
 * badge count in state flows. Each fetch method writes its result into the matching flow, so
 * observers see new values only after one of those methods is called.
 */
package com.belrorix.android.apis.features.notification.repo

import com.belrorix.android.apis.features.notification.api.PushNotificationApiDataSource
import com.belrorix.android.apis.features.notification.model.LocalPushNotification
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class PushNotificationRepositoryImpl(
    private val apiDataSource: PushNotificationApiDataSource,
) :
    PushNotificationRepository {

    // Standard MutableStateFlow for internal updates
    private val _badgeCount = MutableStateFlow(0)
    private val _pushNotifications = MutableStateFlow<List<LocalPushNotification>>(emptyList())

    /**
     * The flows are exposed as read-only Flow types, so only this class writes them, and new
     * collectors receive the current value.
     */
    override val badgeCount: Flow<Int> = _badgeCount
    override val pushNotifications: Flow<List<LocalPushNotification>> = _pushNotifications


    override suspend fun getCountUserPushNotification(): Int {
        // A failed request counts as zero, which also resets the published badge.
        val count = apiDataSource.getCountUserPushNotification().getOrElse { 0 }
        // Update state with new value
        _badgeCount.value = count
        return count
    }

    override suspend fun updatePushNotifications(notifications: List<LocalPushNotification>) : Result<Unit> {
        // Leaves both flows unchanged, so the list shows the update only after another fetch.
        return apiDataSource.updatePushNotifications(notifications.toUpdateDto())
    }

    override suspend fun getPushNotifications(): List<LocalPushNotification> {
        // A failure or empty response gives an empty list, which is still published and replaces
        // any list shown before.
        return apiDataSource.getPushNotifications()
            .getOrNull()
            ?.toDomain()
            .orEmpty()
            .toLocal().apply {
                _pushNotifications.value = this
            }
    }
}
