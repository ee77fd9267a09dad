/*
 * Runs a suspending block and turns any thrown Exception into a failed Result, logged with Timber.
 */
package com.belrorix.android.apis.utils.network

import timber.log.Timber

suspend fun <T> safeCall(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (t: Exception) {
        Timber.e(t)
        Result.failure(t)
    }
}
