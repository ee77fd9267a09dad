/*
 * Keeps a live chat log for one incident over a Socket.IO connection. init takes org and user ids
 * from ConfigurationStore and waits for configuration. It then opens the socket with the access
 * token and subscribes to connect, updatechat, updatelog and newlog, and the last three feed
 * addLine. addLine filters lines by source, skips duplicates, stores each accepted line and queues
 * it for a read acknowledgement. Runnables registered under one RunnableCallbacks key are
 * notified, and a delayed main-thread job sorts lines by date once a burst settles. disconnect
 * tears the socket down and lets init run again.
 */
package com.belrorix.android.apis.model.log_chat

import android.net.Uri
import androidx.lifecycle.LifecycleCoroutineScope
import app.date.IsoDateUtils
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.datastructs.GeneralData
import com.belrorix.android.apis.utils.callbacks.RunnableCallbacks
import com.belrorix.android.apis.utils.threading.JobManager
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.drain
import java.net.URISyntaxException
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class LogChatProvider {
    companion object {
        const val LOG_TAG = "LogChatProvider"
        private var toLogOrNotToLog = true
        private fun log(message: String) {}
        /**
         * Only an actual Boolean counts, so the string "true" yields false.
         */
        private fun toBool(arg: Any): Boolean = (arg as? Boolean) ?: false
        /**
         * Parses the string form and falls back to defaultVal, or to -1 when that is null; "42"
         * gives 42, while "x" with default -1 gives -1.
         */
        private fun toLong(arg: Any, defaultVal: Long? = -1L): Long = toStr(arg).toLongOrNull() ?: defaultVal ?: -1L
        private fun toStr(arg: Any): String = if (arg is String)  arg else arg.toString()

        const val NEW_DATA_RECEIVED_CALLBACK_KEY = "NewDataReceivedCallbackKey"
        /**
         * Fired for every raw socket event before any parsing, under a key separate from the one
         * register uses.
         */
        const val ANY_RESPONSE_FROM_CHAT_SERVER = "Any response from chat server"
    }

    private var socketIo: Socket? = null
    private val chatLines = ArrayList<ChatLine>()
    private val onNewData = RunnableCallbacks()
    enum class State { NOT_INITIALISED, INITIALISING, CONNECTED, }
    var state: State = State.NOT_INITIALISED
        private set
    /**
     * Set by the first init and cleared only by disconnect, so repeated init calls are ignored
     * until then.
     */
    private val initSpinLock = AtomicBoolean(false)
    /**
     * Lines accepted by addLine that still await a received-message ack. It is concurrent so
     * ackNewMessages can empty it on a worker thread while addLine appends.
     */
    private val pendingReadApproval = ConcurrentLinkedQueue<ChatLine>()
    /**
     * Debounce counter for the delayed sort in addLine.
     */
    private var lastSortRequestId = AtomicInteger(0)

    private fun switchIncident(incidentId: Long, orgId: Long) {
        log("switchIncident $incidentId")
        socketIo?.emit("switchIncident", incidentId, orgId)
    }

    /**
     * Turns positional log event arguments into fields, then lets the subclass act in onCall. The
     * layout is 0 user name, 1 message, 2 ISO date, 3 source, 4 content id, 5 showAll flag and an
     * optional 8 user id.
     */
    private abstract class SocketListener: Emitter.Listener {
        protected var contentId = ""
        protected var userName = ""
        protected var message = ""
        protected var source: ChatSource = ChatSource.NONE
        protected var date: Date = Date(0)
        protected var showAll = false
        var valid = false
            private set
        protected var userId: Long = 0L


        protected abstract fun onCall()
        override fun call(vararg args: Any) {
            log("Socket Listener: ${args.joinToString(", ")}")
            parse(args)
        }

        /**
         * args[5] is read first, so with fewer than six arguments the exception ends parsing
         * before onCall runs. An unparsable date becomes the epoch, and userId is -1 unless a
         * ninth argument exists.
         */
        fun parse(args: Array<out Any>) {
            try {
                this.showAll = toBool(args[5])
                this.contentId = toStr(args[4])
                this.userName = toStr(args[0])
                this.message = toStr(args[1])
                this.date = IsoDateUtils.parseIsoDate(toStr(args[2])) ?: Date(0)
                this.source = ChatSource.fromString(toStr(args[3]))
                this.userId = if (args.size > 8) toLong(args[8], -1) else -1
                this.valid = true
                onCall()
            }
            catch (e: Exception) {
            }
        }
    }

    private fun subscribe(eventName: String, listener: SocketListener) {
        // Each raw event first fires the any-response callback, and a null argument array becomes
        // empty.
        socketIo?.on(eventName) { rawArgs ->
            onNewData.call(ANY_RESPONSE_FROM_CHAT_SERVER)
            val args = rawArgs ?: arrayOf()
            log("$eventName ${args.contentToString()}")
            listener.call(*args)
        }
    }

    private fun subscribe(eventName: String, listener: (rawArgs: Array<Any>) -> Unit) {
        socketIo?.on(eventName) { rawArgs ->
            onNewData.call(ANY_RESPONSE_FROM_CHAT_SERVER)
            val args = rawArgs ?: arrayOf()
            log("$eventName ${args.contentToString()}")
            listener(args)
        }
    }

    /**
     * off() drops every listener before disconnecting, so a later init does not stack handlers on
     * a fresh socket. Clearing the spin lock is what lets init run again.
     */
    fun disconnect() {
        socketIo?.let {
            it.off()
            it.disconnect()
        }
        socketIo = null
        state = State.NOT_INITIALISED
        initSpinLock.set(false)
    }

    fun init(incidentId: Long, lifeCycleScope: LifecycleCoroutineScope) {
        val instance = ConfigurationStore.getInstance()
        val userId = instance.userId
        init(incidentId, instance.orgId, userId, lifeCycleScope)
    }

    @Synchronized
    internal fun addLine(contentId: String, username: String, message: String, date: Date, showAll: Boolean, source: ChatSource, userId: Long) {
        onNewData.call(NEW_DATA_RECEIVED_CALLBACK_KEY)
        // Dispatcher lines pass only when showAll is set, system and system-event lines are
        // dropped, and every other source passes.
        val accept = when (source) {
            ChatSource.DISPATCHER -> showAll
            ChatSource.SYSTEM -> false
            ChatSource.SYSTEM_EVENTS -> false
            else -> true
        }
        if (!accept) return
        ChatLine(contentId, source, username, message, date, userId).also {
            log("addLine: $it")
            // A line with the same message and content id counts as existing. The new line is
            // stored and queued for ack only when there is none, or when copy(it) on the existing
            // line returns null.
            val existing = chatLines.find { line -> line.message == message && line.contentId == contentId }
            if (existing == null ||  (existing.copy(it) == null)) {
                chatLines.add(it)
                pendingReadApproval.add(it)
            }
        }
        // Each call schedules a sort 250 ms later, but a job acts only if no newer call has bumped
        // the counter. Three lines within 250 ms get ids 1, 2 and 3, and only job 3 sorts and
        // notifies.
        val id = lastSortRequestId.incrementAndGet()
        JobManager.postMain({
            if (id == lastSortRequestId.get()) {
                synchronized(this@LogChatProvider) { if (chatLines.size > 1) chatLines.sortBy { it.date } }
                onNewData.call(NEW_DATA_RECEIVED_CALLBACK_KEY)
            }
        }, 250)
    }
    /**
     * Only the first call since the last disconnect proceeds, and the rest runs on the IO
     * dispatcher in the given lifecycle scope.
     */
    fun init(incidentId: Long, orgId: Long, ownUserId: Long, lifeCycleScope: LifecycleCoroutineScope) {
        if (!initSpinLock.compareAndSet(false, true)) return
        state = State.INITIALISING
        lifeCycleScope.launch(Dispatchers.IO) {
            try {
                // If configuration never becomes available, the provider tears down so a later
                // init can retry.
                if (!ConfigurationStore.getInstance().awaitConfiguration()) {
                    disconnect()
                    return@launch
                }
                if (socketIo != null) switchIncident(incidentId, orgId)
                  else {
                    val opts = IO.Options().apply {
                        forceNew = true
                        reconnection = true
                        timeout = 20000L
                        val serverDetails = ConfigurationStore.getInstance().serverDetails
                        query = "token=${serverDetails.accessToken}"
                    }
                    val liveChatUri = Uri.parse(ConfigurationStore.getInstance().generalCfg[GeneralData.Keys.LIVE_CHAT_URL])
                    // Only the scheme and authority are kept, so any path or query on the
                    // configured live chat URL is dropped.
                    val url = liveChatUri.scheme + "://" + liveChatUri.authority
                    socketIo = IO.socket(url, opts)
                    socketIo?.connect()
                    log("Connect")
                }

                // The client announces itself on every connect event with user id, an empty field,
                // incident, org and the responder role.
                subscribe("connect") {
                    onNewData.call(NEW_DATA_RECEIVED_CALLBACK_KEY)
                    state = State.CONNECTED
                    socketIo?.emit(
                        "adduser",
                        ownUserId.toString(),
                        "",
                        incidentId.toString(), orgId.toString(), "responder"
                    )
                    log("On Connect: add user")
                }

                // Needs at least four arguments: 0 user, 1 message, 2 source, 3 showAll, with
                // optional 6 sender id and 7 content id. The time is taken as now rather than from
                // the event.
                subscribe("updatechat") { any ->
                    if (any.size >= 4) {
                        val senderUserId = if (any.size > 6) {
                            toLong(any[6], -1)
                        } else -1L
                        val contentId = toStr(any.getOrNull(7) ?: "")
                        addLine(contentId, toStr(any[0]), toStr(any[1]), Date(), toBool(any[3]), ChatSource.fromString(toStr(any[2])), senderUserId)
                    }}

                subscribe("updatelog", object: SocketListener() {
                    override fun onCall() = addLine(contentId, userName, message, date, showAll, source, userId)
                })

                subscribe("newlog", object: SocketListener() {
                    override fun onCall() = addLine(contentId, userName, message, date, showAll, source, userId)
                })
            }
            catch (e: URISyntaxException) {
                log("exception $e")
                socketIo = null
                state = State.NOT_INITIALISED
            }
        }
    }

    /**
     * Runs on a JobManager worker and passes the queued lines to drain, emitting received-message
     * with each line's content id.
     */
    fun ackNewMessages() {
        JobManager.submit {
            log("Ack new messages: ${pendingReadApproval.toTypedArray().joinToString("\n")}")
            pendingReadApproval.drain {
                socketIo?.emit("received-message", it.contentId)
            }
        }
    }

    /**
     * Returns true whenever emit does not throw, including when no socket exists, so delivery is
     * not confirmed.
     */
    suspend fun sendText(text: String): Boolean {
        log("sendChat: $text")
        return withContext(Dispatchers.Default) {
            try {
                socketIo?.emit("sendchat", text, "responder")
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    fun unregister(runnable: Runnable) {
        onNewData.unregister(NEW_DATA_RECEIVED_CALLBACK_KEY, runnable)
    }

    fun register(runnable: Runnable) {
        onNewData.register(NEW_DATA_RECEIVED_CALLBACK_KEY, runnable)
    }

    /**
     * Copies under the same lock as addLine, so callers can iterate while new lines arrive.
     */
    @Synchronized fun snapshotChatLines(): Array<ChatLine> = chatLines.toTypedArray()
}
