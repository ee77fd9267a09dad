package com.belrorix.android.apis.utils.network

/**
 * Only Exception is caught, so an Error still escapes the call.
 */
suspend fun <T> safeCall(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (t: Exception) {
        mu.a_2.b(t)
        Result.failure(t)
    }
}
