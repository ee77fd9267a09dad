// Stand-in for the support-chat SDK (served by no registry): only what the app's files use.
package com.zoho.livechat.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/** The chat's files: shared and received images and files, kept in the app's cache. */
object ImageUtils {
    /** Images are scaled down to at most this many pixels on their longer side. */
    private const val MAX_SIDE = 1920

    private fun folder(): File? = MobilistenInitProvider.getApplication()?.let { app ->
        File(app.cacheDir, "salesiq").apply { mkdirs() }
    }

    /** A file name unique to the message: its time, then the original name. */
    fun getFileName(name: String?, messageTime: Long): String = "${messageTime}_${name ?: "file"}"

    /** The last part of the uri's path: the name its file goes by in the cache. */
    fun getFileNameFromUri(uri: Uri?): String? = uri?.lastPathSegment?.substringAfterLast('/')

    /** The cached file of that name, if there is one. */
    fun getFileFromDisk(name: String?): File? =
        name?.let { n -> folder()?.let { File(it, n) } }?.takeIf { it.exists() }

    /** Writes the stream to the cache under the name; null when there is no cache. */
    fun writeImageToFile(stream: InputStream, fileName: String): File? {
        val file = folder()?.let { File(it, fileName) } ?: return null
        stream.use { input -> FileOutputStream(file).use { input.copyTo(it) } }
        return file
    }

    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension = Message.Attachment.Dimension(width, height)

    /**
     * The image as a cache file of that name, scaled down when a side is over MAX_SIDE; a file that
     * is no image is copied as it is. Null without a file.
     */
    fun checkImageDimension(file: File?, fileName: String): File? {
        if (file == null || !file.exists()) return null
        val target = folder()?.let { File(it, fileName) } ?: return file
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val longer = maxOf(bounds.outWidth, bounds.outHeight)
        if (longer <= MAX_SIDE) {
            if (file.absolutePath != target.absolutePath) file.copyTo(target, overwrite = true)
            return target
        }
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return file
        val scale = MAX_SIDE.toFloat() / longer
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        FileOutputStream(target).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return target
    }
}
