/*
 * Queues error reports and sends each one as a JSON POST to a fixed logging endpoint, using
 * background threads from a cached pool. The constructor is private, so ServerLog.instance is the
 * only instance. log enqueues a report and schedules a drain, and drainQueue posts entries until
 * the queue is empty. Several drains may run at once, but each poll removes its entry, so a given
 * report is posted by only one drain.
 */
package com.belrorix.android.apis.utils.logcat

import app.error2.ErrorReport
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque

class ServerLog private constructor() {
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private var state = State.UNDETERMINED
    private val queue = LinkedBlockingDeque<ErrorReport>()

    @Synchronized
    private fun pollEntry() = queue.poll()

    @Synchronized
    private fun offerEntry(errorReport: ErrorReport) {
        queue.offer(errorReport)
    }

    /**
     * This returns true only for a 2xx response. Any exception, including a connect or read
     * timeout after 3000 ms, gives false, and the connection is disconnected either way.
     */
    fun post(urlStr: String, data: JSONObject): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.requestMethod = "POST"
            connection.doInput = true
            connection.doOutput = true

            val os = connection.outputStream
            val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
            writer.write(data.toString())
            // Closing the writer flushes the body before responseCode is read, and reading
            // responseCode is what sends the request.
            writer.close()
            val responseCode = connection.responseCode.toLong()
            responseCode in 200..299
        } catch (ex: Exception) {
            false
        } finally {
            connection?.disconnect()
        }
    }

    @Synchronized
    fun log(descriptor: ErrorReport) {
        // A report that arrives while the state is DEACTIVATED is dropped, not queued.
        if(state == State.DEACTIVATED)
            return

        offerEntry(descriptor)
        executor.submit { drainQueue(this) }
    }

    private enum class State {
        UNDETERMINED,
        ACTIVATED,
        DEACTIVATED
    }

    companion object {
        internal fun drainQueue(target: ServerLog) {
            val address = "http://log.logging.example:12203/gelf"
            var entry = target.pollEntry()
            while (entry != null) {
                val data = JSONObject()
                // If a put throws, the later fields are skipped and the partly filled object is
                // still posted.
                try {
                    data.put("short_message", entry.shortMessage)
                            .put("full_message", entry.fullMessage)
                            .put("host", entry.host)
                            .put("facility", "test")
                            .put("message_type", "log")
                            .put("_time_stamp", Date(entry.timeStamp))
                } catch (e: JSONException) {
                }

                // The result of post is ignored, so an entry that fails to send is not put back on
                // the queue.
                target.post(address, data)
                entry = target.pollEntry()
            }
        }

        /**
         * This is created when the companion object initialises, and every caller shares its one
         * queue and thread pool.
         */
        val instance = ServerLog()
    }
}
