package com.belrorix.android.apis.subsystems.messagesubsystem

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R

// Tells the user that the report could not be downloaded.
class DownloadFailedToast(private val activity: FragmentActivity) {
    fun run() {
        // Must be called on the main thread; DownloadJob launches it on Dispatchers.Main.
        Toast.makeText(activity, R.string.messageSendFailedToDownloadReport, Toast.LENGTH_SHORT)
            .show()
    }
}
