/*
 * Serializes any Serializable with Java object streams and returns the bytes as Base64 text, or
 * null if any step throws.
 */
package app.serial

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable

fun Serializable.toBase64(): String? {
    var result: String?

    try {
        val byteStream = ByteArrayOutputStream()
        val objectStream = ObjectOutputStream(byteStream)

        objectStream.writeObject(this)
        // Flushing first pushes buffered object data into byteStream before its bytes are read.
        objectStream.flush()

        val byteArray = byteStream.toByteArray()

        objectStream.close()

        result = Base64.encodeToString(byteArray, Base64.DEFAULT)

        objectStream.close()
    } catch (ex: Exception) {
        result = null;
    }

    return result;
}
