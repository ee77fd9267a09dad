/*
 * Abstraction for cancelling an SOS with an optional password and reason.
 */
package com.belrorix.android.apis.model.panic.repository

import retrofit2.Response

interface CancelSosRepository {
    suspend fun cancelSos(password: String?, reason: String?): Response<Unit>
}
