package com.belrorix.android.apis.subsystems.messagesubsystem

import android.view.View
import com.belrorix.android.apis.R

// Shows or clears the busy state of the download button: disables and dims it and toggles the spinner.
class BusyStateUpdate(
    private val view: View,
    private val busy: Boolean,
    private val button: MessageReaderFragment.OnDownloadButton,
) {
    fun run() {
        view.isEnabled = !busy
        view.alpha = if (busy) 0.5f else 1f
        // The spinner is found under button.masterView, not under view; if that id is missing
        // there, setting visibility throws.
        button.masterView.findViewById<View>(R.id.messageReaderDownloadSpinner).visibility =
            if (busy) View.VISIBLE else View.GONE
    }
}
