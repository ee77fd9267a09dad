/*
 * A single daemon thread accepts one loopback connection, appends what it reads to a buffer, and
 * cuts complete top-level elements off the buffer's front. Each element is answered by kind: a
 * stream header gets features, offering SASL PLAIN before auth and binding after it. Auth always
 * succeeds, a bind IQ gets a fixed JID and releases the login latch, other get or set IQs get
 * service-unavailable, and messages after binding are queued for nextSent. Replies and test pushes
 * both go through write, which shares the connection's writer with the reader thread.
 */
package testsupport

import java.io.Writer
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * A loopback XMPP server for one client: stream, SASL PLAIN (any password), resource binding;
 * every other IQ is answered service-unavailable. It keeps the message stanzas the client sends
 * and can push stanzas to it.
 */
class LoopbackXmpp(private val domain: String = "127.0.0.1") : AutoCloseable {
    /**
     * Port 0 takes a free port; backlog 1 fits the single client.
     */
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort
    private val sent = LinkedBlockingQueue<String>()
    /**
     * Null until the client connects, so earlier writes are dropped.
     */
    @Volatile private var out: Writer? = null
    private val authenticated = java.util.concurrent.CountDownLatch(1)

    /**
     * Anchored at the buffer's start; an element not yet fully read doesn't match, so it waits for
     * more input. Example: from "<auth …>x</auth><iq" the auth element is cut and "<iq" stays.
     */
    private val element = Regex("""^\s*(<\?xml[^>]*\?>|<stream:stream[^>]*>|</stream:stream>|<([\w:]+)[^>]*/>|<([\w:]+)[^>]*>.*?</\3>)""", RegexOption.DOT_MATCHES_ALL)

    init {
        thread(isDaemon = true, name = "LoopbackXmpp") {
            // If accept fails, for example after close, the thread simply ends.
            runCatching { server.accept() }.getOrNull()?.use { socket ->
                val input = socket.getInputStream().reader()
                val writer = socket.getOutputStream().writer().also { out = it }
                val buffer = StringBuilder()
                val chunk = CharArray(8192)
                var bound = false
                // Flips which features the client's next stream header is offered.
                var saslDone = false
                while (true) {
                    // A read error counts as end of input.
                    val n = runCatching { input.read(chunk) }.getOrDefault(-1)
                    if (n < 0) break
                    buffer.append(chunk, 0, n)
                    while (true) {
                        val match = element.find(buffer) ?: break
                        val stanza = match.groupValues[1]
                        buffer.delete(0, match.range.last + 1)
                        val id = Regex("""\sid=['"]([^'"]+)""").find(stanza)?.groupValues?.get(1)
                        when {
                            stanza.startsWith("<stream:stream") -> write(
                                "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='s${System.nanoTime()}' from='$domain' version='1.0' xml:lang='en'><stream:features>" +
                                    (if (saslDone) "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>"
                                    else "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>") +
                                    "</stream:features>")
                            stanza.startsWith("<auth") -> { saslDone = true; write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>") }
                            stanza.startsWith("<iq") && stanza.contains("urn:ietf:params:xml:ns:xmpp-bind") -> {
                                bound = true
                                write("<iq type='result' id='$id'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>alice@$domain/android</jid></bind></iq>")
                                authenticated.countDown()
                            }
                            // Comes after the bind branch because a bind IQ is itself a set.
                            stanza.startsWith("<iq") && Regex("""type=['"](get|set)""").containsMatchIn(stanza) -> write(
                                "<iq type='error' id='$id' from='$domain'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>")
                            // Messages before binding, and stanzas no branch names, are ignored.
                            stanza.startsWith("<message") && bound -> sent.add(stanza)
                            stanza.startsWith("</stream:stream") -> return@use
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps test pushes and reader replies from interleaving on the wire.
     */
    @Synchronized
    fun write(xml: String) {
        out?.apply { write(xml); flush() }
    }

    fun awaitLogin(seconds: Long = 10): Boolean = authenticated.await(seconds, TimeUnit.SECONDS)

    /** The next message stanza the client sent, or null after the wait. */
    fun nextSent(seconds: Long = 10): String? = sent.poll(seconds, TimeUnit.SECONDS)

    /**
     * Closes only the listening socket; an accepted connection closes when its reader loop ends.
     */
    override fun close() = server.close()
}
