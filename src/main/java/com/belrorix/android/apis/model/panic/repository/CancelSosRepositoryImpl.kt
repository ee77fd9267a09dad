/*
 * Builds a cancel request from the stored user's id and name plus the given password and reason.
 * It then sends the request through whichever CancelSosApi route the org configuration selects.
 */
package com.belrorix.android.apis.model.panic.repository

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.panic.model.CancelSosRequest
import retrofit2.Response

class CancelSosRepositoryImpl(
    private val cancelSosApi: CancelSosApi
) : CancelSosRepository {
    override suspend fun cancelSos(password: String?, reason: String?): Response<Unit> {
        // A null password is sent as an empty string, while a null reason stays null in the
        // request.
        val cancelSosRequest = CancelSosRequest(ConfigurationStore.getInstance().userDetails.userId, ConfigurationStore.getInstance().userDetails.userName, password ?: "", reason)
        // A set SOS_CANCEL_REQUIREMENTS org config selects the newer CancelSOS2 endpoint
        return if (ConfigurationStore.getInstance().orgConfigs.get(CommonConsts.OrgConfigs.SOS_CANCEL_REQUIREMENTS) != null) {
            cancelSosApi.cancelSos(cancelSosRequest = cancelSosRequest)
        } else {
            cancelSosApi.cancelSosLegacy(cancelSosRequest = cancelSosRequest)
        }
    }
}
