/*
 * Checks that parseColor reads hex strings, with or without #. It takes 8 and 6 digits as AARRGGBB
 * and RRGGBB, and 4 and 3 digits as ARGB and RGB with each digit doubled. Any other length, or
 * text that is not hex, gives null.
 */
package app.color

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ColorParserTest {

    @Test
    fun readsEveryWrittenFormAndRefusesOtherLengths() {
        assertEquals(0x80FF0000.toInt(), "#80FF0000".parseColor())
        assertEquals(0xFFFF8800.toInt(), "#FF8800".parseColor())
        assertEquals(0x88FF0000.toInt(), "#8f00".parseColor())
        assertEquals(0xFFFF8800.toInt(), "f80".parseColor())
        assertNull("#12345".parseColor())
        assertNull("red".parseColor())
    }
}
