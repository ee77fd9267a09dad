/*
 * Copies the bytes behind a URL string into a local file and returns true, or false if the
 * connection is null or anything throws; it also checks whether a URI string is local.
 */
package app.download

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

object FileDownloader {
    fun downloadFile(sourceUri: String, targetUri: File): Boolean {
        return try {
            val url = URL(sourceUri)
            val conn: URLConnection? = url.openConnection()
            conn?.let {
                val inputStream = BufferedInputStream(conn.getInputStream())
                val outputStream = BufferedOutputStream(FileOutputStream(targetUri))
                val buffer = ByteArray(16384)
                var count: Int

                // Copies in chunks of up to 16384 bytes; read returns -1 at end of stream, so the
                // loop stops on the first count that is not above zero.
                do {
                    count = inputStream.read(buffer)
                    if (count > 0) {
                        outputStream.write(buffer, 0, count)
                    }
                } while (count > 0)

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                true
            } ?: false
        } catch (e: Exception) {
            false
        }
    }

    fun isLocalUri(uri: String): Boolean {
        return uri.startsWith("file") or uri.startsWith("content")
    }
}
