/*
 * Builds timestamp-named image paths in an app-named folder under the cache directory, and empties
 * that folder. Paths are only named; no files are created.
 */
package ui

import android.content.Context
import android.net.Uri
import com.belrorix.android.camera.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

private val timestampFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)

private fun generateFileName(dir: File, suffix: String?): File {
    // Names have millisecond precision, so two calls in the same millisecond return the same path.
    return File(dir, "${timestampFormat.format(System.currentTimeMillis())}$suffix")
}

fun newImageFile(context: Context): File {
    return generateFileName(dir = getCacheDirectory(context), suffix = ".jpg")
}

fun newImageUri(context: Context): Uri {
    return Uri.fromFile(generateFileName(dir = getCacheDirectory(context), suffix = ".jpg"))
}

fun clearCache(context: Context) {
    getCacheDirectory(context).listFiles()?.forEach { file -> file.delete() }
}

fun getCacheDirectory(context: Context): File {
    val appContext = context.applicationContext
    val mediaDir = context.cacheDir?.let { f ->
        File(f, appContext.resources.getString(R.string.app_name)).apply { mkdirs() }
    }
    // If the subfolder cannot be made, the app's files directory is used instead, and clearCache
    // then deletes files directly inside it.
    return if (mediaDir != null && mediaDir.exists()) mediaDir else appContext.filesDir
}
