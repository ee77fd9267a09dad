/*
 * Keeps a map from URI strings to image files stored under one directory in the app's cache
 * folder, and finds files on disk that are not yet in that map. getFile turns a URI into a fixed
 * file path, get checks the map first and then that path, and put and remove update the map. The
 * public methods are synchronized on the instance, so the map is shared safely between loader
 * threads.
 */
package app.image

import time.Clock
import java.io.File

internal class DiskCache(
    private val maxFiles: Int,
    basePath: File,
    cacheName: String?
) {
    private val entries = HashMap<String, CacheEntry>()
    private val baseDir: File

    init {
        // A null or empty cacheName falls back to the fixed directory name.
        val dirName = if (cacheName.isNullOrEmpty()) "ImageCache" else cacheName
        baseDir = File(basePath, dirName)

        baseDir.mkdirs()
    }

    fun clear() {

    }

    private fun isValidFile(file: File?): Boolean {
        return file != null && file.exists() && file.length() > 0
    }

    @Synchronized
    fun get(uriSpec: String): File? {
        val entry = entries[uriSpec]
        val cachedFile = entry?.file

        // With no map entry, a non-empty file already at the URI's path is registered and
        // returned, so files written earlier are found again. A mapped file is returned without
        // checking that it still exists.
        return if (cachedFile == null && isValidFile(getFile(uriSpec))) {
            put(uriSpec, getFile(uriSpec))
        } else {
            cachedFile
        }
    }


    @Synchronized
    fun getFile(uri: String): File {
        // Each non-alphanumeric character becomes "_" plus its four-digit hex code, so "a/b" maps
        // to "a_002fb" and distinct URIs get distinct names.
        var result = uri
        // Turn the URI into a file name that is safe to store on disk
        result = Regex("[^A-Za-z0-9]").replace(result) { m ->
            m.value.map { "_%04x".format(it.code) }.joinToString("")
        }
        return File(baseDir, result)
    }

    @Synchronized
    fun put(uri: String, file: File): File {
        entries[uri] = CacheEntry(uri, file)
        return file
    }

    @Synchronized
    fun remove(uri: String, deleteIfPresent: Boolean) {
        entries.remove(uri)
        if (deleteIfPresent) {
            try {
                val file = getFile(uri)
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (e: Exception) {
            }
        }
    }

    data class CacheEntry(
        val uri: String,
        val file: File,
        var lastTouched: Long = Clock.now()
    )
}
