/*
 * Opens a reader fragment as an overlay by hiding the keyboard, waiting 300 ms, and then adding it
 * with a back stack entry so that Back removes it.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import androidx.fragment.app.FragmentActivity
import com.belrorix.android.apis.R
import ui.units.ActivityHelper
import kotlinx.coroutines.delay

private suspend fun MessageFrameFragment.openMessageAfterDelay(
    activity: FragmentActivity,
    fragment: MessageReaderFragment
) {
    ActivityHelper.hideKeyboard(activity)

    delay(300)
    // Skips the transaction if the fragment was detached during the wait.
    if (this.isAdded) {
        childFragmentManager
            .beginTransaction()
            .add(R.id.messageReaderContainerOverlay, fragment, "MessageReaderFragment")
            .addToBackStack("MESSAGES_READER")
            .commit()
    }
}
