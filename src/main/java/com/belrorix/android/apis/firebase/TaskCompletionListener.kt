package com.belrorix.android.apis.firebase

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.belrorix.android.apis.utils.coroutines.resumeAndCaptureError
import kotlin.coroutines.Continuation

/**
 * Bridges the Firebase token Task to a coroutine continuation for AppFirebaseWorker.
 */
internal class TaskCompletionListener constructor(
    private val continuation: Continuation<String?>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        // A failed task has no result (reading it throws): the worker resumes with null and retries.
        if (task.isSuccessful) {
            continuation.resumeAndCaptureError(task.result)
        } else {
            continuation.resumeAndCaptureError(null)
        }
    }
}
