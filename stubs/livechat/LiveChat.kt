/*
 * Stand-in of the live chat server, the dispatcher's side of the SOS screen's chat (the real one can't be had here).
 * No part of the app: the start host (src/test/java/start/StartApp.kt) runs it beside the backend stand-in
 * (stubs/server), and tests may too. Socket.IO 4 over Engine.IO 4, as the app's socket.io-client 2.x speaks it:
 * socket.io-server in a servlet on Jetty, on loopback HTTP, long polling (no WebSocket endpoint: the client's
 * upgrade probe fails and it stays on polling). It takes a client only with a token the backend stand-in issued
 * (query token=...). adduser (user id, "", incident id, org id, role) and switchIncident (incident id, org id) put
 * the client in that incident's room; a user's sendchat (text, role) goes back to the whole room as updatechat (user
 * name, message, source, show-all, time, incident id, user id, content id), and so does a dispatcher's line
 * ([dispatch]). It prints each event that reaches it from the app, and the app's disconnect.
 */
package livechat

import com.google.gson.JsonObject
import io.socket.engineio.server.EngineIoServer
import io.socket.engineio.server.EngineIoServerOptions
import io.socket.socketio.server.SocketIoServer
import io.socket.socketio.server.SocketIoSocket
import jakarta.servlet.http.HttpServlet
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.eclipse.jetty.ee10.servlet.ServletContextHandler
import org.eclipse.jetty.ee10.servlet.ServletHolder
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.server.ServerConnector
import server.State
import java.time.Instant

/** The live chat server over the backend stand-in's [backend] state (its users and the tokens it issued). */
class LiveChat(private val backend: () -> State) {
    private val engine = EngineIoServer(EngineIoServerOptions.newFromDefault().apply {
        handshakeInterceptor = EngineIoServer.HandshakeInterceptor { query, _ -> backend().let { synchronized(it) { query["token"] in it.tokens } } }
    })
    private val io = SocketIoServer(engine)
    private var lastContentId = 0
    /** Every event from the app, in order, as "user <id> <event> <arguments>". */
    val heard = ArrayList<String>()
    var port = 0
        private set

    val url get() = "http://localhost:$port"

    init {
        io.namespace("/").on("connection") { args ->
            val socket = args[0] as SocketIoSocket
            val user = backend().let { synchronized(it) { it.user(it.tokens[socket.initialQuery["token"]]) } }
            var room: String? = null
            fun join(incident: Any) {
                room?.let { socket.leaveRoom(it) }
                room = incident.toString().also { socket.joinRoom(it) }
            }
            fun hear(event: String, data: Array<out Any?>) {
                val line = "user ${user?.get("UserId")} $event ${data.joinToString(", ")}"
                synchronized(heard) { heard += line }
                println("[livechat] $line")
            }
            socket.registerAllEventListener { event, data -> hear(event, data) }
            socket.on("disconnect") { hear("disconnect", it) }
            socket.on("adduser") { join(it[2]) }
            socket.on("switchIncident") { join(it[0]) }
            socket.on("sendchat") { data -> room?.let { say(it, user, data[0].toString(), data.getOrNull(1)?.toString()) } }
        }
    }

    /** The seed's [dispatcher] writes [text] into the room of [incident]. */
    fun dispatch(incident: String, text: String, dispatcher: String = "dispatcher") {
        val user = backend().let { synchronized(it) { it.find("users", "UserName", dispatcher) } }
        println("[livechat] $dispatcher to incident $incident: $text")
        say(incident, user, text, "dispatcher")
    }

    /** The line goes to everyone in the room, its writer too; the source is the chat's number for [role]. */
    private fun say(incident: String, user: JsonObject?, text: String, role: String?) {
        val source = mapOf("responder" to 1, "dispatcher" to 2, "reporter" to 8)[role] ?: 1
        val name = user?.let { "${it["FirstName"].asString} ${it["LastName"].asString}" }.orEmpty()
        val contentId = synchronized(this) { ++lastContentId }.toString()
        io.namespace("/").broadcast(incident, "updatechat", name, text, source.toString(), true, Instant.now().toString(), incident,
            user?.get("UserId")?.asLong ?: -1L, contentId)
    }

    /** Listens on [port] (0: any free one). */
    fun start(port: Int = 0): LiveChat {
        val jetty = Server(port)
        jetty.handler = ServletContextHandler().apply {
            addServlet(ServletHolder(object : HttpServlet() {
                override fun service(request: HttpServletRequest, response: HttpServletResponse) = engine.handleRequest(request, response)
            }).apply { isAsyncSupported = true }, "/socket.io/*")
        }
        jetty.start()
        this.port = (jetty.connectors[0] as ServerConnector).localPort
        return this
    }
}
