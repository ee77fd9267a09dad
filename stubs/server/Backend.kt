/*
 * Stand-in of the app's backend server (the real one can't be had here). No part of the app: the start
 * host (src/test/java/start/StartApp.kt) runs it on loopback HTTPS before the app, and tests may too.
 * okhttp's MockWebServer carries HTTP and TLS; this is only the dispatcher and its state. The state
 * starts from seed.json beside this file; every answer is computed from that state and the request.
 * Each part's calls stand in a *Routes.kt file beside this one, registered in [Backend.routes].
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.util.UUID

class Backend(seed: File = File("stubs/server/seed.json")) {
    val state = State(JsonParser.parseString(seed.readText()).asJsonObject)

    /** The CA that signs the server's certificate: a phone that trusts it, as a CA its user installed, reaches the server. */
    val ca: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("Backend stand-in CA").build()
    private val certificate = HeldCertificate.Builder().signedBy(ca).commonName("localhost")
        .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build()
    private val router = Router().also { r -> routes.forEach { it(r) } }
    private var server: MockWebServer? = null
    var port = 0
        private set

    val url get() = "https://localhost:$port"

    /** Listens on [port] (0: any free one); a restart keeps the state and the port. */
    fun start(port: Int = this.port): Backend {
        server = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate, ca.certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = router.dispatch(request, state)
            }
            start(port)
        }
        this.port = server!!.port
        return this
    }

    /** Stops listening, as a network outage would; the state stays. */
    fun stop() {
        server?.shutdown()
        server = null
    }

    companion object {
        /** Each part's calls. */
        val routes: List<(Router) -> Unit> = listOf(::accountRoutes, ::signInRoutes, ::reportRoutes, ::pttRoutes, ::sosRoutes, ::incidentRoutes, ::lookupRoutes, ::backgroundRoutes)
    }
}

/** What the server holds: the seed's tables, the tokens it issued, and what the app sent since. */
class State(val data: JsonObject) {
    private var lastId = 1000
    /** Access token → user id. */
    val tokens = HashMap<String, Int>()
    /** Tokens the server revoked (e.g. the user signed in elsewhere): a call with one is refused with 403. */
    val revoked = HashSet<String>()
    /** Every request, in order, as "METHOD path" with its body: what the app sent. */
    val log = ArrayList<String>()

    @Synchronized fun newId() = ++lastId

    fun table(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun rows(name: String): List<JsonObject> = table(name).map { it.asJsonObject }

    fun find(name: String, key: String, value: Any?): JsonObject? =
        rows(name).firstOrNull { it.get(key)?.takeIf { v -> !v.isJsonNull }?.asString.equals(value?.toString(), true) }

    fun user(id: Int?): JsonObject? = find("users", "UserId", id)

    fun issueToken(userId: Int) = UUID.randomUUID().toString().also { tokens[it] = userId }

    fun revoke(token: String) { if (tokens.remove(token) != null) revoked += token }
}

/** One request, as the route sees it: its path, query, JSON body and the signed-in user. */
class Call(val request: RecordedRequest, val state: State, val args: List<String>) {
    val method: String get() = request.method!!
    val text: String by lazy { request.body.clone().readUtf8() }
    val body: JsonObject by lazy { runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { JsonObject() } }
    /** The form body's fields (application/x-www-form-urlencoded). */
    val form: Map<String, String> by lazy {
        text.split('&').filter { '=' in it }.associate { pair ->
            pair.split('=', limit = 2).let { java.net.URLDecoder.decode(it[0], "UTF-8") to java.net.URLDecoder.decode(it[1], "UTF-8") }
        }
    }
    val token: String? get() = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
    val userId: Int? get() = token?.let { state.tokens[it] }
    val user: JsonObject? get() = state.user(userId)

    /** A query parameter, its name matched without regard to case (the app's callers spell them variously). */
    fun query(name: String): String? = request.requestUrl?.let { url ->
        url.queryParameterNames.firstOrNull { it.equals(name, true) }?.let { url.queryParameter(it) }
    }
}

/** A route's answer, or null where the call is another route's (several may share a path, e.g. the OAuth grants). */
typealias Handler = Call.() -> MockResponse?

/**
 * Calls by path: "/api/<locale>/" or "/api2/<locale>/" and a trailing "json/{org}/{org}" are dropped, the rest is
 * matched without regard to case; "*" in a pattern matches one segment and is handed on in [Call.args].
 */
class Router {
    private class Route(val method: String, val pattern: List<String>, val open: Boolean, val handler: Handler)
    private val routes = ArrayList<Route>()

    fun get(pattern: String, open: Boolean = false, handler: Handler) = add("GET", pattern, open, handler)
    fun post(pattern: String, open: Boolean = false, handler: Handler) = add("POST", pattern, open, handler)
    fun put(pattern: String, open: Boolean = false, handler: Handler) = add("PUT", pattern, open, handler)
    fun delete(pattern: String, open: Boolean = false, handler: Handler) = add("DELETE", pattern, open, handler)

    private fun add(method: String, pattern: String, open: Boolean, handler: Handler) {
        routes += Route(method, pattern.lowercase().split('/').filter { it.isNotEmpty() }, open, handler)
    }

    /** Answers the call, and prints a line for it: its method, path and status. */
    fun dispatch(request: RecordedRequest, state: State): MockResponse = synchronized(state) {
        answer(request, state).also { println("[backend] ${request.method} ${request.requestUrl!!.encodedPath} ${it.status.split(' ')[1]}") }
    }

    private fun answer(request: RecordedRequest, state: State): MockResponse {
        var segments = request.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
        if (segments.firstOrNull() in setOf("api", "api2")) segments = segments.drop(2)
        if (segments.size >= 3 && segments[segments.size - 3].equals("json", true)) segments = segments.dropLast(3)
        val lower = segments.map { it.lowercase() }
        state.log += "${request.method} ${request.path} ${request.body.clone().readUtf8()}".trim()
        for (route in routes) {
            if (route.method != request.method || route.pattern.size != lower.size) continue
            if (route.pattern.indices.any { route.pattern[it] != "*" && route.pattern[it] != lower[it] }) continue
            val call = Call(request, state, route.pattern.indices.filter { route.pattern[it] == "*" }.map { segments[it] })
            // A call without the token this server issued is refused, as the server refuses it.
            if (!route.open && call.token in state.revoked) return status(403)
            if (!route.open && call.userId == null) return status(401)
            return runCatching { route.handler(call) }.getOrElse { e -> e.printStackTrace(); status(500) } ?: continue
        }
        println("[backend] no such call: ${request.method} ${request.path}")
        return status(404)
    }
}

private val gson = Gson()

/** An answer with [value] as JSON (a JsonElement as it is, anything else through Gson). */
fun json(value: Any?, code: Int = 200): MockResponse = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8")
    .setBody(if (value is JsonElement) value.toString() else gson.toJson(value ?: JsonNull.INSTANCE))

fun status(code: Int): MockResponse = MockResponse().setResponseCode(code)

/** A JSON object from pairs; values are turned into JSON through Gson. */
fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

/** Merges [from] into [into]: objects key by key, anything else replaced. */
fun merge(into: JsonObject, from: JsonObject) {
    for ((key, value) in from.entrySet()) {
        val old = into[key]
        if (old is JsonObject && value is JsonObject) merge(old, value) else into.add(key, value.deepCopy())
    }
}

fun array(items: Iterable<Any?>) = JsonArray().apply { items.forEach { add(gson.toJsonTree(it)) } }
