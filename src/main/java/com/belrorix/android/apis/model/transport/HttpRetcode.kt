package com.belrorix.android.apis.model.transport

import android.annotation.SuppressLint

import com.belrorix.android.apis.utils.threading.ThresholdStopwatch

import org.json.JSONException
import org.json.JSONObject

// HTTP retcode is a little more complicated than the base class
// because it controls the HTTP status, like the 404, 401, etc.
class HttpRetcode : TransactionRetcode<String> {
    var httpStatus: Int = 0
        private set

    val dataAsJson: JSONObject get() {
        // Null data yields an empty object rather than throwing.
        val data = data ?: return JSONObject()

        try {
            val stopwatch = ThresholdStopwatch()
            val result = JSONObject(data)
            stopwatch.printIfOver(200, "getDataAsJson takes long")
            return result
        } catch (e: JSONException) {
            return JSONObject().apply {
                try {
                    put("error", e.toString())
                } catch (e2: JSONException) {
                }
            }
        }
    }

    /**
     * True on success, false for 4xx client errors, and null otherwise, such as 5xx or no status.
     */
    val trichotomyVerdict: Boolean? get() {
        return if (isSuccess) {
            true
        } else if (httpStatus in 400..499) {
            false
        } else {
            null
        }
    }
    /**
     * Returns this so calls can be chained.
     */
    fun setHttpStatus(httpStatus: Int): HttpRetcode {
        this.httpStatus = httpStatus
        return this
    }

    /**
     * Needs both the base success and a status in 200..399. A status never set stays 0 and never
     * counts as success.
     */
    override val isSuccess: Boolean
        get() = super.isSuccess && httpStatus in 200..399
    /**
     * A 4xx failure: retrying the same request would not help. Read from the status as it is now,
     * since setHttpStatus runs after construction.
     */
    val isTerminalFailure: Boolean
        get() = !isSuccess && httpStatus in 400..499

    constructor(exception: Exception) : super(exception)

    constructor(data: String, httpStatus: Int) : super(data) {
        this.httpStatus = httpStatus
    }

    @SuppressLint("DefaultLocale")
    override fun toString(): String {
        return if (isSuccess) {
            "SUCCESS. Data Size=${data?.length}"
        } else {
            // -1 stands for null data.
            String.format(
                "FAILED response data size: %d error retcode %d error description %s exception %s",
                data?.length ?: -1,
                errorCode,
                errorDescription,
                exception?.toString() ?: "NONE"
            )
        }
    }
}
