package com.belrorix.android.apis.subsystems.messagesubsystem

import android.net.Uri
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Downloads the responses summary of the message; on failure shows a toast on the main thread and yields null.
class DownloadJob(
    private val fragment: MessageReaderFragment,
    private val activity: FragmentActivity,
    private val button: MessageReaderFragment.OnDownloadButton,
) {
    fun run(): Pair<Uri, String>? =
        try {
            // A null messagesModel also yields null, so callers cannot tell a missing model from a
            // failed download.
            fragment.messagesModel?.downloadResponsesSummary(activity, button.messageId.toInt())
        } catch (e: Exception) {
            // run() is executed on the IO dispatcher, so the toast is posted to Main.
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                DownloadFailedToast(activity).run()
            }
            null
        }
}
