package xml.stream

import org.junit.Assert.assertEquals
import org.junit.Test

/** An XML stream read from raw bytes as they arrive, split anywhere, even inside a character. */
class Utf8StreamDecoderTest {

    @Test
    fun streamPartsReachTheListenerWhateverTheByteSplits() {
        val events = mutableListOf<String>()
        val decoder = Utf8StreamDecoder(object : StreamListener {
            override fun streamOpened(id: String?, attributes: MutableMap<String, String>?) {
                events += "open $id"
            }

            override fun streamClosed() {
                events += "close"
            }

            override fun onCompleteElement(element: String) {
                events += element
            }
        })
        val bytes = "<stream:stream id='s1' xmlns:stream='x'> <message to=\"a>b\"><body>né 😀</body></message><ping/></stream:stream>"
            .toByteArray(Charsets.UTF_8)

        // One byte at a time splits every multi-byte character across writes.
        bytes.forEach { decoder.write(byteArrayOf(it)) }

        assertEquals(
            listOf("open s1", "<message to=\"a>b\"><body>né 😀</body></message>", "<ping/>", "close"),
            events,
        )
    }
}
