package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.utils.coroutines.resumeAndCaptureError
import java.io.File
import kotlin.coroutines.Continuation

// Resumes the waiting coroutine with the saved file, or with null when nothing usable was saved.
class FileDownloadCallback(
    private val continuation: Continuation<File?>,
) : (File?, Int) -> Unit {
    override fun invoke(
        savedFile: File?,
        resultCode: Int,
    ) {
        onFileResult(savedFile, resultCode)
    }

    fun onFileResult(
        savedFile: File?,
        resultCode: Int,
    ) {
        // The file counts only if non-null, present on disk and resultCode is positive; for
        // example, resultCode 0 yields null.
        val result = if (savedFile != null && savedFile.exists() && resultCode > 0) savedFile else null
        continuation.resumeAndCaptureError(result)
    }
}
