/*
 * Passes a click on a message row's more button to the fragment, which shows that message's menu
 * anchored on the tapped view.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.view.View
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message

class MoreButtonClickListener(private val messageFrameFragment: MessageFrameFragment) {
    fun onMoreButtonClickedFor(message: Message, anchorView: View) =
        messageFrameFragment.showMessageMenu(message, anchorView)
}
