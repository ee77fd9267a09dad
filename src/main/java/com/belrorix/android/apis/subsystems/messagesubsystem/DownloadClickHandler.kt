package com.belrorix.android.apis.subsystems.messagesubsystem

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// Runs the download on the IO dispatcher, clears the busy state and opens the downloaded file.
class DownloadClickHandler(
    private val fragment: MessageReaderFragment,
    private val button: MessageReaderFragment.OnDownloadButton,
    private val view: View,
) {
    suspend fun run() {
        // With no attached activity nothing runs and the busy state is left as it was.
        val activity = fragment.activity ?: return
        val deferred =
            fragment.lifecycleScope.async(Dispatchers.IO) {
                DownloadJob(fragment, activity, button).run()
            }
        val result = deferred.await()
        // Cleared on success and failure alike; only a non-null result opens the file.
        button.showBusy(view, false)
        if (result != null) {
            button.launchViewer(result.first, result.second)
        }
    }
}
