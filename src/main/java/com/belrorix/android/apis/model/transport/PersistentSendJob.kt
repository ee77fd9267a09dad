/*
 * Holds one request to be sent with retries: its target, body, headers and connection settings, a
 * thread-safe retry counter starting at 3, and a done flag that markDone sets only for the first
 * caller.
 */
package com.belrorix.android.apis.model.transport

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class PersistentSendJob(
    val url: String,
    val postData: String,
    val attributes: Map<String, String>?,
    val params: HttpTransceiver.ConnectionParams?
) {
    var retryInterval = 15000L
        private set
    var method = "POST"
    val numRetries = AtomicInteger(3)
    val done = AtomicBoolean(false)
    val isDone get() = done.get()
    fun markDone() = done.compareAndSet(false, true)

}
