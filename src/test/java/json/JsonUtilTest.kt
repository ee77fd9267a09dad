/*
 * Checks that JsonUtil parses arrays into ArrayList and objects into Hashtable, that serializing
 * and parsing again gives an equal structure, and how it quotes strings and answers broken input.
 */
package json

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Hashtable

/** The chat's JSON as Hashtables and ArrayLists, the way the form and department fetchers read it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JsonUtilTest {

    @Test
    fun objectsBecomeTablesWithoutNullsAndSurviveARoundTrip() {
        val parsed = JsonUtil.parse("""[{"form":{"fields":[1,"x",null]},"gone":null,"ok":true}]""") as ArrayList<*>
        val first = parsed[0] as Hashtable<*, *>

        // Hashtable cannot hold a null value, so a member set to null is left out.
        assertFalse(first.containsKey("gone"))
        // Nulls inside arrays are kept, since ArrayList allows them, and the number 1 comes back
        // as an Int.
        assertEquals(listOf(1, "x", null), (first["form"] as Hashtable<*, *>)["fields"])
        // A round trip through serialize and parse must give a structure equal to the first parse.
        assertEquals(parsed, JsonUtil.parse(JsonUtil.serialize(parsed)))
        // A string becomes a quoted JSON literal with its inner quote escaped.
        assertEquals("\"a\\\"b\"", JsonUtil.toJson("a\"b"))
        // Malformed input gives null instead of an exception.
        assertNull(JsonUtil.parse("{broken"))
    }
}
