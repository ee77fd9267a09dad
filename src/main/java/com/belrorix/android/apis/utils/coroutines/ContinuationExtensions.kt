package com.belrorix.android.apis.utils.coroutines

import com.belrorix.android.apis.utils.logcat.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes with the value. A continuation that was already resumed throws on a second resume: that
 * error is logged here instead of reaching the caller, a callback of some library.
 */
fun <T> Continuation<T>.resumeAndCaptureError(value: T) {
    try {
        resume(value)
    } catch (e: IllegalStateException) {
        Log.logThrowable(e)
    }
}
