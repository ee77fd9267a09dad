/*
 * Defines a closed set of error records, each nested subclass fixing a type code for one failure
 * case and carrying either a message or a stack trace. The base constructor is private, so only
 * these nested classes can call it and no outside type can extend the set. Callers read the code
 * through getType and the details through the two open getters, which the subclasses override to
 * return their own fields.
 */
package app.error

abstract class ErrorInfo {
    private val type : String
    private val message : String?
    private val stackTrace : String?

    private constructor(type : String = "exception", message : String? = null, stackTrace : String? = null) {
        this.type = type
        this.message = message
        this.stackTrace = stackTrace
    }

    /**
     * Not open, so each subclass's type code is fixed by its constructor call.
     */
    fun getType() : String {
        return type
    }

    open fun getMessage() : String? {
        return message
    }

    open fun getStackTrace() : String? {
        return stackTrace
    }

    /**
     * Like the nine classes after it, keeps the message in its own field and overrides getMessage,
     * so the base getStackTrace returns null.
     */
    class OpenConversationInsufficientData(private val message : String?) : ErrorInfo("open_conversation_insufficient_data") {
        override fun getMessage(): String? {
            return message
        }
    }

    class JoinConversationInsufficientData(private val message : String?) : ErrorInfo("join_conversation_insufficient_data") {
        override fun getMessage(): String? {
            return message
        }
    }

    class ReadMessageInsufficientData(private val message : String?) : ErrorInfo("read_message_insufficient_data") {
        override fun getMessage(): String? {
            return message
        }
    }

    class GetMessagesInsufficientData(private val message : String?) : ErrorInfo("get_messages_insufficient_data") {
        override fun getMessage(): String? {
            return message
        }
    }

    class GetMessagesZldtIsNull(private val message : String?) : ErrorInfo("get_messages_zldt_is_null") {
        override fun getMessage(): String? {
            return message
        }
    }

    class BotTriggerWaitingTimedOut(private val message : String?) : ErrorInfo("bot_trigger_waiting_timed_out") {
        override fun getMessage(): String? {
            return message
        }
    }

    class BotTriggerReceivedAfterTimedOut(private val message : String?) : ErrorInfo("bot_trigger_received_after_timed_out") {
        override fun getMessage(): String? {
            return message
        }
    }

    class OpenConversationException(private val message : String?) : ErrorInfo("open_conversation_exception") {
        override fun getMessage(): String? {
            return message
        }
    }

    class ChatIdIsNullFromOpenConversation(private val message : String?) : ErrorInfo("chat_id_is_null_from_open_conversation") {
        override fun getMessage(): String? {
            return message
        }
    }

    class NullResponseFromOpenConversation(private val message : String?) : ErrorInfo("null_response_from_open_conversation") {
        override fun getMessage(): String? {
            return message
        }
    }

    /**
     * Gets a fixed message from the base and exposes its stack trace only through the override.
     */
    class ApplicationContext(private val stackTrace: String?) : ErrorInfo("application_context", "Application context from MobilistenInitProvider.kt is null") {
        override fun getStackTrace(): String? {
            return stackTrace
        }
    }

    /**
     * Passes the stack trace to the base as well as keeping it in its own field, so both lead to
     * the same value.
     */
    class ApplicationContextFromAttachInfo(private val stackTrace: String?) : ErrorInfo("application_context_from_attach_info", "Application context from MobilistenInitProvider.kt is null", stackTrace) {
        override fun getStackTrace(): String? {
            return stackTrace
        }
    }
}
