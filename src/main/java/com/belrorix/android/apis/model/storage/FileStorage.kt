/*
 * Reads and writes whole text or JSON files in the app's private files directory, addressed by
 * bare file name. Public methods resolve names through storageFile. JSON passes through the string
 * paths, so readJson uses the private stream reader and writeJson uses the private verifying
 * writer. Failures come back as null or false instead of exceptions, and only the writer's
 * optional callback reports verification problems.
 */
package com.belrorix.android.apis.model.storage

import android.content.Context
import com.belrorix.android.apis.utils.exceptions.CaughtException
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class FileStorage(context: Context){

    companion object {
        private const val LOG_TAG = "storageFile"
    }

    /**
     * Captured once at construction, and every file name is resolved relative to it.
     */
    private val filesDir = context.filesDir

    private fun storageFile(name: String): File {
        return File(filesDir, name)
    }

    /**
     * Returns false when the file was absent, could not be removed, or deletion threw.
     */
    fun delete(filename: String): Boolean {
        return try {
            storageFile(filename).delete()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Gives null when the file is missing or unreadable, or when its text is not a valid JSON
     * object.
     */
    fun readJson(filename: String): JSONObject? {
        return storageFile(filename).let { file ->
            readString(file)?.run {
                try { JSONObject(this) } catch (e: JSONException) {
                    null
                }
            }
        }
    }

    /**
     * Unlike the private overload, this uses Kotlin's readText and turns any exception into null,
     * not only IOException.
     */
    fun readString(filename: String): String? {
        return try {
            storageFile(filename).let { file ->
                if( file.exists() && file.isFile) { file } else { null }
            }?.readText()
        } catch (e: Exception) {
            null
        }
    }

    fun writeJson(filename: String, jsonObject: JSONObject, callback: ((Exception) -> Unit)? = null): Boolean {
        val content = jsonObject.toString()
        return writeString(filename, content, callback)
    }

    fun writeString(filename: String, string: String, callback: ((Exception) -> Unit)? = null): Boolean {
        return writeString(storageFile(filename), string, callback)
    }

    private fun readString(file: File): String? {
        return try { if (file.exists() && file.isFile) { InputStreamReader(BufferedInputStream(FileInputStream(file))).readText() } else { null } }
        catch (e: IOException) { null }
    }

    // Writes the string and, when a callback is given, reads the file back to verify it.
    private fun writeString(file: File, string: String, callback: ((Exception) -> Unit)? = null): Boolean {
        try {
            // FileOutputStream opens in overwrite mode, so earlier contents are replaced. An
            // IOException while opening or writing makes the method return false.
            BufferedWriter(OutputStreamWriter(FileOutputStream(
                file
            ))).let {
                it.write(string)
                it.close()
            }
            // Without a callback no read-back happens.
            if (callback == null) return true
            return try {
                val testString = readString(file)
                if(testString == null) {
                    callback(CaughtException("File ${file.name} could not be retrieved!"))
                } else {
                    // Length is compared first, so a short read reports both sizes, for example
                    // Size:90/100.
                    if(testString.length != string.length) {
                        callback(CaughtException("Verify error Size:${testString.length}/${string.length}"))
                    } else if(testString != string) {
                        callback(CaughtException("Verify error: Value Mismatch"))
                    }
                }
                // Verification problems surface only through the callback, so the result stays
                // true once the write itself succeeded.
                true
            } catch (e: Exception) {
                callback(e)
                true
            }
        } catch (e: IOException) { return false }
    }
}
