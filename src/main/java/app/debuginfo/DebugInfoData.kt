package app.debuginfo

/**
 * A fault the chat library reports for debugging, with what it knows of it.
 */
sealed class DebugInfoData {

    class ApplicationContext(val stackTrace: String?) : DebugInfoData()

    class ApplicationContextFromAttachInfo(val stackTrace: String?) : DebugInfoData()

    class BotTriggerReceivedAfterTimedOut(val message: String?) : DebugInfoData()

    class BotTriggerWaitingTimedOut(val message: String?) : DebugInfoData()
}
