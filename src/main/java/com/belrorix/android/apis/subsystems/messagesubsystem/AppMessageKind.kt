/*
 * Maps each app-side message kind to its MessageKind and back. fromMessageKind sends NONE, null
 * and any kind without its own entry to NONE.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import com.belrorix.android.apis.subsystems.messagesubsystem.data_types.MessageKind

// App to MessageKind Translation

enum class AppMessageKind(val kind: MessageKind) {
    NONE(MessageKind.NONE),
    MESSAGE(MessageKind.MESSAGE),
    OPEN_ENDED(MessageKind.OPEN_ENDED_QUESTION),
    MULTIPLE_CHOICE(MessageKind.MULTIPLE_CHOICE_QUESTION);

    companion object {
        fun fromMessageKind(kind: MessageKind?): AppMessageKind =
                when (kind) {
                    MessageKind.MESSAGE -> MESSAGE
                    MessageKind.OPEN_ENDED_QUESTION -> OPEN_ENDED
                    MessageKind.MULTIPLE_CHOICE_QUESTION -> MULTIPLE_CHOICE
                    else -> NONE
                }
    }
}
