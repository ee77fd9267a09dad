/*
 * Fetches a remote file into local storage, either by queueing the URL with the system
 * DownloadManager, which downloads in the background and returns an id, or by copying an
 * HttpURLConnection stream into a given File on the calling thread.
 */
package com.belrorix.android.apis.model.transport

import android.content.Context
import android.net.Uri
import android.os.Environment

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class Downloader {

    companion object {
        fun downloadWithService(context: Context, fromUri: Uri, fileName: String?): Long {
            val downloadService =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as android.app.DownloadManager
            val downloadRequest = android.app.DownloadManager.Request(fromUri)
            // With a null or empty name no destination is set, so DownloadManager chooses where
            // the file goes; otherwise it lands under that name in the app's external Downloads
            // directory.
            if (!fileName.isNullOrEmpty()) {
                downloadRequest.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                )
            }
            downloadRequest.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            return downloadService.enqueue(downloadRequest)
        }
    }

    private fun closeStream(stream: Closeable?) {
        if (null != stream) {
            try {
                stream.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns true only after every byte is written and flushed; any exception, including a
     * malformed URL or an error status that makes the connection's input stream throw, yields
     * false.
     */
    fun download(sourceUrl: String, targetFile: File): Boolean {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val url = URL(sourceUrl)
            connection = url.openConnection() as HttpURLConnection
            inputStream = BufferedInputStream(connection.inputStream)
            outputStream = FileOutputStream(targetFile)
            val data = ByteArray(64 * 1024)
            var count = 0
            // Copies in 64 KiB chunks until read returns -1 at end of stream.
            while (inputStream.read(data).also { count = it } > 0) {
                outputStream.write(data, 0, count)
            }
            outputStream.flush()
            return true
        } catch (e: Exception) {
            return false
        } finally {
            connection?.disconnect()
            closeStream(outputStream)
            closeStream(inputStream)
        }
    }
}
