/*
 * Maps server status integers to message states in ascending order, so comparing serverEnum orders
 * the lifecycle. Unknown integers map to NONE (-1), which counts as before USER_REPLIED.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

enum class MessageState(val serverEnum: Int) {
    NONE(-1),
    MESSAGE_PENDING_TO_SEND(1),
    MESSAGE_SENT(2),
    MESSAGE_RECEIVED(3),
    MESSAGE_READ(4),
    USER_REPLIED(5);

    fun isBeforeUserReplied() : Boolean {
        return serverEnum < MessageState.USER_REPLIED.serverEnum
    }

    fun isReadOrLater(): Boolean {
        return serverEnum >= MessageState.MESSAGE_READ.serverEnum
    }

    companion object {

        fun fromServerValue(serverValue: Int): MessageState {
            return values().firstOrNull { serverValue == it.serverEnum } ?: MessageState.NONE
        }
    }
}
