/*
 * Collects the device logcat dump and the app's own log files into a timestamped zip under the
 * external cache, then uploads the logcat bytes and, for WITH_EMAIL, offers the zip through an
 * email chooser. sendLog drives the flow: an atomic flag turns away overlapping calls, writeLogZip
 * runs through the lazily created collector scope, then an upload coroutine and the share intent
 * follow. The collector scope is shared by zipping and LogUploader.
 */
package com.belrorix.android.apis.utils.logcat

import android.content.Context
import android.content.Intent
import app.appinfo.AppInfo
import app.coroutines.ManagedScope
import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.files.AttachFileProvider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Suppress("EXPERIMENTAL_API_USAGE")
object LogCatCollector {

    /**
     * Only the caller whose compareAndSet flips this from false to true proceeds. Others return at
     * once until the finally block resets it, which does not wait for the separately launched
     * upload coroutine.
     */
    private val sending = AtomicBoolean(false)
    /**
     * Deferred so the pool is built only when collector is first read.
     */
    private val collectorLazy = lazy { createCollector() }
    val collector: ManagedScope
        get() = collectorLazy.value


    /**
     * Each file becomes one entry named by its bare file name. Any exception is swallowed, so a
     * failing file drops out without stopping the zip.
     */
    private fun addFileToZip(logsZip: ZipOutputStream, logFile: File) {
        try {
            logsZip.putNextEntry(ZipEntry(logFile.name))

            val inputStream = BufferedInputStream(
                FileInputStream(logFile)
            )
            var len: Int
            // 128k buffer
            val buffer = ByteArray(1024 * 128)
            // read returns -1 at end of stream. For a 300 KB file the loop writes 128 KB, 128 KB,
            // then 44 KB.
            len = inputStream.read(buffer)
            while (len > 0) {
                logsZip.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            inputStream.close()
            logsZip.flush()
            logsZip.closeEntry()
        } catch (ignored: Exception) {
        }

    }

    private fun createCollector(): ManagedScope {
        return ManagedScope(ManagedScope.newSinglePool("LogCollectorCor"))
    }

    @Synchronized
    private fun writeLogZip(context: Context): CollectedLog {
        // The name has second precision, so two runs in the same second target the same zip path
        // and the later one overwrites it; @Synchronized keeps them from interleaving.
        val date = SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss", Locale.ENGLISH).format(Date())
        val zipDir = File(context.externalCacheDir, "logs")
        //noinspection ResultOfMethodCallIgnored
        zipDir.mkdirs()
        val zipFile = File(zipDir, "logcat_$date.zip")
        val logsZip = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))


        var systemLog: ByteArray? = null
        // The entry is opened before exec, so if logcat fails it stays empty and systemLog remains
        // null.
        logsZip.putNextEntry(ZipEntry("logcat_$date.system.log"))
        try {
            // -d dumps the current buffer and exits instead of following it, and *:V admits every
            // tag at all levels. readBytes returns once the process closes its output.
            val process = Runtime.getRuntime().exec("logcat -d -v threadtime *:V")
            systemLog = process.inputStream.readBytes()
            logsZip.write(systemLog)
        } catch (ignored: IOException) {
            systemLog = null
        }

        logsZip.flush()
        logsZip.closeEntry()

        val logFiles = Log.getLogFiles(context)
        for (logFile in logFiles) {
            addFileToZip(logsZip, logFile)
        }

        logsZip.flush()
        logsZip.close()
        // A null systemLog tells sendLog to skip the upload.
        return CollectedLog(zipFile, systemLog)
    }


    private fun shareViaEmail(context: Context, file: File) {
        val applicationContext = context.applicationContext
        val user = ConfigurationStore.getInstance().userDetails
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/octet-stream"

        val longLabel = ViewHooks.getText(applicationContext, R.string.app_name)

        intent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(ViewHooks.getText(applicationContext, R.string.support_email))
        )
        intent.putExtra(
                Intent.EXTRA_SUBJECT,
                "Log from $longLabel: ${user.userName}, ${AppInfo.getVersionName()} (Android), ${user.organizationName})}"
        )
        intent.putExtra(Intent.EXTRA_TEXT, "A user would like you to look at some log.")
        // For a missing or unreadable file no chooser appears, yet sendLog still calls onShared.
        if (file.exists() && file.canRead()) {
            intent.putExtra(
                    Intent.EXTRA_STREAM,
                    AttachFileProvider.getAttachmentUri(context, file)
            ).flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than an Activity.
            applicationContext.startActivity(
                    Intent.createChooser(
                            intent,
                            ViewHooks.getText(applicationContext, R.string.pickAnAppForEmail)
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }


    /**
     * collect and zip all log files
     */


    fun sendLog(
            context: Context,
            sendLogType: SendLogType = SendLogType.WITH_EMAIL,
            onShared: (() -> Unit)? = null,
            onSentInBackground: (Boolean) -> Unit = {}
    ) {
        launchUI {
            val appContext = context.applicationContext
            if (!sending.compareAndSet(false, true)) {
                return@launchUI
            }
            try {
                val collectedLog = collector.runInContext { writeLogZip(appContext) }
                if (sendLogType.isSendable()) {
                    launchUI {
                        val logUploader = LogUploader(collector)
                        // Without logcat bytes the upload is skipped and onSentInBackground is
                        // never called.
                        val systemLog = collectedLog.systemLog ?: return@launchUI

                        val log = logUploader.sendAsZip(systemLog)
                        // Short-circuiting means reportAsItem runs only when an upload returned a
                        // non-empty url, and success needs all three checks true.
                        val sentSuccessfully = log != null && !log.url.isNullOrEmpty()
                                && logUploader.reportAsItem(context, log, "--LOG--", LogUploader.ReportLevel.WARNING)
                        onSentInBackground.invoke(sentSuccessfully)
                    }
                }
                // send email
                if (sendLogType.isWithEmail()) {
                    shareViaEmail(appContext, collectedLog.zipFile)
                    onShared?.invoke()
                }
            } catch (e: IOException) {
                // Only IOException is caught here; other exceptions still pass through finally,
                // which clears the flag.
                Log.logThrowable(e)
            } finally {
                sending.set(false)
            }
        }
    }

    enum class SendLogType {
        SILENT,
        WITH_EMAIL;

        fun isSendable(): Boolean {
            // Both constants return true, so every send type uploads; WITH_EMAIL additionally
            // shares by email.
            return this == SILENT || this == WITH_EMAIL
        }

        fun isWithEmail(): Boolean {
            return this == WITH_EMAIL
        }
    }

    private data class CollectedLog(val zipFile: File, val systemLog: ByteArray?)
}
