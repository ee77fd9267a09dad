/*
 * Outgoing message whose kind is set to OPEN_ENDED_QUESTION at construction.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem.data_types

class OpenEndedMessage : BaseMessage() {

    override fun initKind() {
        setKind(MessageKind.OPEN_ENDED_QUESTION)
    }

}
