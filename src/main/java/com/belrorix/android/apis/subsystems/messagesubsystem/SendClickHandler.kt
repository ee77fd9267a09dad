/*
 * Picks the model send call that matches the message kind, optionally after a blocking location
 * request, and passes its HttpRetcode to SendResultHandler on the main thread. A kind with no
 * matching call, or a missing model, ends run with nothing sent and no result handling.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import android.location.Location
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.transport.HttpRetcode
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.Message
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind
import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Sends the user's reply for the message's kind, optionally with the current location, and hands the result to the main thread.
class SendClickHandler(
    private val message: Message,
    private val context: Context?,
    private val fragment: MessageReaderFragment,
    private val choice: Message.MultipleChoice?,
    private val text: String,
    private val view: View,
) {
    fun run() {
        // A null kind becomes NONE, which falls into the else branch below.
        val kind = message.kind ?: MessageKind.NONE
        val location =
            if (message.requestLocation == true) {
                // Forces a current fix and blocks with a 5000L timeout; this comes before the
                // model check, so the wait is paid even when run then returns early.
                LocationFacade
                    .get(context!!)
                    .setForceCurrentLocation(true)
                    .blockingRequestLocation(5000L)
            } else {
                null
            }
        val model = fragment.messagesModel ?: return
        val retcode =
            when (kind) {
                MessageKind.COMM_CHECK,
                MessageKind.LOCATION_CHECK,
                MessageKind.MESSAGE,
                -> {
                    // These three kinds send only the USER_REPLIED state, so choice and text are
                    // ignored.
                    model.sendStatusOnly(context!!, message, MessageState.USER_REPLIED, location)
                }

                MessageKind.MULTIPLE_CHOICE_QUESTION -> {
                    model.sendAnswer(context!!, message, MessageState.USER_REPLIED, choice, location)
                }

                MessageKind.OPEN_ENDED_QUESTION -> {
                    model.sendTextAnswer(context!!, message, MessageState.USER_REPLIED, text, location)
                }

                else -> {
                    return
                }
            }
        // The retcode is handled on Dispatchers.Main because SendResultHandler shows a toast and
        // touches views.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            SendResultHandler(retcode, fragment, context!!, view).run()
        }
    }
}
