/*
 * Declares suspending calls that fetch a user's push notifications, count them and send updates,
 * with each outcome returned as a Result rather than a bare value.
 */
package com.belrorix.android.apis.features.notification.api

import com.belrorix.android.apis.features.userpushnotification.model.ResponsePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications

interface PushNotificationApiDataSource {
    suspend fun getPushNotifications(): Result<ResponsePushNotification>

    suspend fun getCountUserPushNotification(): Result<Int>

    suspend fun updatePushNotifications(userPushNotifications: UserUpdatePushNotifications): Result<Unit>
}
