/*
 * Stores Gson-serialized objects as files inside one named folder under the app's files directory,
 * and the folder is created at construction. put writes an item's JSON under a name, and getOrNull
 * reads it back into the requested class, with errors turned into false or null. cleanup deletes
 * the folder itself, so later puts on the same instance return false because the parent directory
 * is gone.
 */
package com.belrorix.android.apis.model.storage

import android.content.Context
import com.google.gson.Gson
import java.io.File

class JsonFiles(context: Context, folderName: String) {
    private val folder = File(context.filesDir, folderName).apply { mkdirs() }
    private val gson = Gson()

    fun cleanup() {
        folder.deleteRecursively()
    }

    fun <T: Any> getOrNull(
        name: String,
        clazz: Class<T>
    ): T? {
        val folderFile = File(folder, name).let {
            if (it.isFile) { it } else { null }
        } ?: return null
        return try {
            gson.fromJson(folderFile.bufferedReader(), clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun put(name: String, item: Any?): Boolean {
        // A null item writes nothing and leaves any existing file in place, yet still reports
        // success.
        if (item == null) return true
        val file = File(folder, name)
        return try {
            val jsonString = gson.toJson(item)
            file.writeText(jsonString)
            true
        } catch (_: Exception) {
            false
        }
    }
}
