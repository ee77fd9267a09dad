/*
 * Forwards each push notification call to UserPushNotificationApi with the current authorization
 * attributes and the org id from ConfigurationStore. Every call runs inside safeCall, whose
 * outcome becomes the returned Result.
 */
package com.belrorix.android.apis.features.notification.api

import com.belrorix.android.apis.features.userpushnotification.api.UserPushNotificationApi
import com.belrorix.android.apis.features.userpushnotification.model.ResponsePushNotification
import com.belrorix.android.apis.features.userpushnotification.model.UserUpdatePushNotifications
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.utils.network.safeCall

class PushNotificationApiDataSourceImpl(private val api: UserPushNotificationApi) : PushNotificationApiDataSource {
    /**
     * The user id comes from ConfigurationStore's user details, read afresh on each call, so a
     * change of user there applies to the next request.
     */
    override suspend fun getPushNotifications(): Result<ResponsePushNotification> = safeCall {
        api.getUserPushNotification(HttpTransceiver.authorizationAttributes, ConfigurationStore.getInstance().orgId, ConfigurationStore.getInstance().userDetails.userId)
    }

    override suspend fun getCountUserPushNotification(): Result<Int> = safeCall {
        api.getCountUserPushNotification(HttpTransceiver.authorizationAttributes, ConfigurationStore.getInstance().orgId, ConfigurationStore.getInstance().userDetails.userId)
    }

    // The API response is discarded; only success or failure is reported.
    override suspend fun updatePushNotifications(userUpdatePushNotifications: UserUpdatePushNotifications): Result<Unit> = safeCall {
        // Unlike the two reads, no user id is passed here; only the authorization attributes, the
        // org id and the payload go to the API.
        api.updateUserPushNotifications(HttpTransceiver.authorizationAttributes, ConfigurationStore.getInstance().orgId, userUpdatePushNotifications)
    }
}
