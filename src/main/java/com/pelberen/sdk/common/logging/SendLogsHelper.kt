/*
 * Holds shared values for sending logs: a preferences name, a failed-login tag, a refresh-error
 * message, a logger, and a context and RetrofitManager that subclasses may override.
 */
package com.pelberen.sdk.common.logging

import android.content.Context
import com.pelberen.sdk.http.RetrofitManager
import org.slf4j.LoggerFactory

open class SendLogsHelper {
    internal val refreshErrorMessage = "Refresh token error - automatic logs sent"
    /**
     * This must be assigned before it is first read, because reading a lateinit property too early
     * throws UninitializedPropertyAccessException.
     */
    open lateinit var context: Context
    final val preferencesName = "SendLogsPreferences"
    final val failedLoginTag = "FailedLoginAttempt"
    open lateinit var retrofitManager: RetrofitManager
    internal val logger = LoggerFactory.getLogger("SendLogsHelper")
}
