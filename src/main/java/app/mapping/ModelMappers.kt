/*
 * Maps debug info records to ErrorInfo models, one case per subtype, copying either the stack
 * trace or the message as text.
 */
package app.mapping

import app.debuginfo.DebugInfoData
import app.error.ErrorInfo

fun DebugInfoData.toModel(): ErrorInfo {
    // With no else branch, this when compiles only while its cases cover every DebugInfoData
    // subtype.
    return when (this) {
        is DebugInfoData.ApplicationContext -> {
            ErrorInfo.ApplicationContext(stackTrace = stackTrace)
        }
        is DebugInfoData.ApplicationContextFromAttachInfo -> {
            ErrorInfo.ApplicationContextFromAttachInfo(stackTrace)
        }
        is DebugInfoData.BotTriggerReceivedAfterTimedOut -> {
            ErrorInfo.BotTriggerReceivedAfterTimedOut(message = this.message.toString())
        }
        is DebugInfoData.BotTriggerWaitingTimedOut -> {
            ErrorInfo.BotTriggerWaitingTimedOut(message = this.message.toString())
        }
    }
}
