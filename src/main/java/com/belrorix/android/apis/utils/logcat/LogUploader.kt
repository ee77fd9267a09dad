/*
 * Packs a log byte array into a single-entry zip archive in memory, uploads it as Base64 inside a
 * JSON body, and can then file a server-side log item that points at the uploaded file. sendAsZip
 * comes first, because reportAsItem only reads the url from the UploadResult that sendAsZip
 * returns. Both requests run through Retry's exponential back-off on the shared ManagedScope, and
 * each method suspends until the retried task finishes.
 */
package com.belrorix.android.apis.utils.logcat

import android.content.Context
import app.appinfo.AppInfo
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.controlflow.Retry
import com.belrorix.android.apis.utils.controlflow.toTrialResult
import com.belrorix.android.apis.utils.threading.JMCoroutines
import app.coroutines.ManagedScope
import app.http.headers.Strings
import json.JsonObjectBuilder
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogUploader constructor(val cor: ManagedScope) {
    /**
     * Closing the whole ZipOutputStream after the one entry writes the archive's closing
     * directory; without it the backing buffer would hold an incomplete zip. After this the stream
     * cannot take a second entry.
     */
    private fun writeZipEntry(output: ZipOutputStream, entry: ZipEntry, data: ByteArray) {
        output.putNextEntry(entry)
        output.write(data)
        output.closeEntry()
        output.close()
    }

    suspend fun sendAsZip(data: ByteArray): UploadResult {
        // 0. Create compressed file
        val output = ByteArrayOutputStream()
        val compressed = ZipOutputStream(output)
        // The inner entry is named with minute precision, as yyyyMMdd_HHmm followed by
        // _System.log, while the uploaded FileName below uses the seconds-precision dateFormat.
        val entry = ZipEntry(SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault()).format(Date()) + "_System.log")
        JMCoroutines.withBlocking { writeZipEntry(compressed, entry, data) }
        // This is read only after writeZipEntry has closed the stream, so the bytes are the
        // finished archive.
        val compressedData = output.toByteArray()

        // 1. Upload file to server
        val fileName = "Log_" + dateFormat.format(Date())
        val task = Retry(cor).exponentialBackOffAsync { attempt: Int ->
            cor.runInContext {
                HttpTransceiver()
                        .post(UriComposer().appendPath("Files/UploadFile/json/#org/#org").toString(),
                                JsonObjectBuilder(
                                        Pair("StorageSettingsType", 8),
                                        Pair("FileName", fileName),
                                        Pair("FileExtension", "zip"),
                                        Pair("ByteArray", Strings.encodeBase64(compressedData)))
                                        .toString())
            }.toTrialResult()
        }
        val jsonResult = task.await()
        // A null result gives an UploadResult with an empty url and contentType, and reportAsItem
        // would then embed that empty url as it is.
        return UploadResult(jsonResult.result)
    }

    suspend fun reportAsItem(context: Context, link: UploadResult, description: String, level: ReportLevel): Boolean {
        // 2. Create internal item on server
        val task = Retry(cor).exponentialBackOffAsync { attempt: Int ->
            cor.runInContext {
                // These values are read inside the retried block, so the user details and app name
                // are fetched again on each attempt.
                val userDetails = ConfigurationStore.getInstance().userDetails
                val message = "Log from " + ViewHooks.getText(context, R.string.app_name) +
                        ": " + userDetails.userName + ", " + AppInfo.getVersionName() + " (Android) " + userDetails.organizationName
                HttpTransceiver()
                        .post(UriComposer().appendPath("Logs/InsertInternalLog/json/#org/#org").toString(),
                                JsonObjectBuilder(
                                        Pair("Message", "$message. Description: $description on url: ${link.url}"),
                                        Pair("ErrorLevel", level.serverSideLevel))
                                        .toString())
                        .toTrialResult()
            }
        }
        val result = task.await()
        // This is true only if the retry ends in success; the server's reply body is not inspected
        // here.
        return result.isSuccess
    }

    data class UploadResult(val url: String, val contentType: String) {
        /**
         * A null object or missing keys give empty strings for both fields, never null.
         */
        constructor(json: JSONObject?) : this(json?.optString("URL") ?: "", json?.optString("ContentType") ?: "")
    }

    /**
     * This value is sent as ErrorLevel, and the numbers run opposite to severity, so ERROR sends 1
     * and INFO sends 3.
     */
    enum class ReportLevel(val serverSideLevel: Int) {
        INFO(3),
        WARNING(2),
        ERROR(1)
    }

    /**
     * This format gives the uploaded FileName second precision, as Log_ followed by
     * yyyyMMdd_HHmmss; it is set up with the instance, before any call to sendAsZip.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
}
