/*
 * Keeps a rolling set of log files in app storage and echoes each message to the Android log. Each
 * logging call sends its message to the platform log through the LogSink. When enabled is set, the
 * line is then written to the file on the caller's thread; otherwise it is offered to a blocking
 * deque. A single background thread drains that deque only after init supplies a context. It
 * prunes old files, opens a timestamped file, then handles lines and commands in order: it writes,
 * flushes 200 ms after a write, and starts a new file beyond 1048576 bytes.
 */
package com.belrorix.android.apis.utils.logcat

import android.annotation.SuppressLint
import android.content.Context
import app.appinfo.AppInfo
import com.belrorix.android.apis.utils.threading.FuturePromise
import timer.NamedTimer
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class Log {

    /**
     * Any thread may offer to this deque, and only the logger loop takes from it, so log lines and
     * commands are handled in the order they were offered.
     */
    private val queue = LinkedBlockingDeque<LogEntry>()
    /**
     * Released by init; until then the logger thread does no file work and queued entries just
     * accumulate.
     */
    private val initLatch = CountDownLatch(1)
    /**
     * Assigned at the start of the logger loop, which is the only place that schedules on it.
     */
    private lateinit var flushTimer: NamedTimer
    /**
     * Replaced with a fresh state whenever a file is opened; read by the logger thread and by
     * direct writes when enabled is set.
     */
    private var fileState = LogFileState()
    private var contextRef: WeakReference<Context>? = null
    /**
     * Keeps at most one FlushTask pending: set when a write schedules one, cleared when that Flush
     * command is handled.
     */
    private val flushScheduled = AtomicBoolean(false)
    /**
     * Gives month, day and time down to milliseconds, with no year.
     */
    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    /**
     * Queue marks an ordinary log line; every other kind is a control command with empty level,
     * tag and message.
     */
    private enum class CommandKind {
        Queue,
        NextFile,
        Harvest,
        Terminate,
        Flush
    }

    /**
     * Time, pid and thread id are captured in the constructor, so they describe the producing
     * thread, not the logger thread.
     */
    private open class LogEntry {
        val timestamp: Long
        val pid: Int
        val threadId: Long
        val level: String
        val tag: String
        val message: String
        val kind: CommandKind

        constructor(level: String, tag: String, message: String) {
            timestamp = System.currentTimeMillis()
            pid = android.os.Process.myPid()
            threadId = Thread.currentThread().id
            this.level = level
            this.tag = tag
            this.message = message
            this.kind = CommandKind.Queue
        }

        constructor(kind: CommandKind) {
            timestamp = System.currentTimeMillis()
            pid = android.os.Process.myPid()
            threadId = Thread.currentThread().id
            this.kind = kind
            message = ""
            tag = ""
            level = ""
        }
    }

    /**
     * Holds a promise that resolveHarvest fulfils with the surviving files once a Harvest command
     * is processed.
     */
    private class HarvestCommand : LogEntry {
        private val promise: FuturePromise<List<File>> = FuturePromise.create()

        constructor(kind: CommandKind) : super(kind)

        fun deliverResult(result: List<File>) {
            promise.resolve(result)
        }
    }

    /**
     * All fields start at emptyFile or null, so isValid stays false until openNewFile fills them
     * in.
     */
    private class LogFileState {
        var directory: File = emptyFile
        var logFile: File = emptyFile
        var writer: OutputStreamWriter? = null

        fun isValid(): Boolean = directory != emptyFile && logFile != emptyFile
    }

    /**
     * Runs on the timer thread but only enqueues Flush, so the real flush and size check happen on
     * the logger thread, in order with writes.
     */
    private class FlushTask(private val log: Log) : TimerTask() {
        override fun run() {
            log.enqueueCommand(CommandKind.Flush)
        }
    }

    /**
     * Routes the platform echo through the logger field rather than calling android.util.Log
     * directly.
     */
    private interface LogSink {
        fun warn(tag: String, msg: String): Int
        fun error(tag: String, msg: String): Int
        fun verbose(tag: String, msg: String): Int
    }

    private class AndroidLogSink : LogSink {
        override fun warn(tag: String, msg: String): Int = android.util.Log.w(tag, msg)
        override fun error(tag: String, msg: String): Int = android.util.Log.e(tag, msg)
        override fun verbose(tag: String, msg: String): Int = android.util.Log.v(tag, msg)
    }

    /**
     * Every construction starts its own logger thread; getInstance creates at most one instance.
     */
    init {
        val thread = Thread(LoggerLoop())
        thread.name = "LoggerThread"
        thread.start()
    }

    /** Keeps the newest files whose combined size stays below [sizeLimit]; the rest are deleted when [delete] is set. */
    @Synchronized
    private fun collectLogFiles(file: File, sizeLimit: Int, delete: Boolean): List<File> {
        if (file == emptyFile) {
            return emptyList()
        }

        // Newest first by modification time; a missing directory (listFiles returns null) yields
        // an empty list.
        val files = file.listFiles()?.filter { it.isFile }?.sortedByDescending { it.lastModified() } ?: emptyList()
        var total = 0L
        val collected: MutableList<File> = ArrayList()

        for (candidate in files) {
            val next = total + candidate.length()
            // The loop stops at the first file that would reach the limit. With a 5242880 limit
            // and files of 3 MiB, 2 MiB and 1 MiB, newest first: 3145728 is kept, adding 2097152
            // gives 5242880, and the loop stops. Only the newest file survives.
            if (next >= sizeLimit) break
            total = next
            collected.add(candidate)
        }

        if (delete) {
            // Everything not collected, including files older than the one that stopped the loop.
            val toDelete = files - collected.toSet()
            for (df in toDelete) {
                df.delete()
            }
        }

        return collected
    }

    private fun resolveHarvest(entry: LogEntry, list: List<File>) {
        try {
            (entry as? HarvestCommand)?.deliverResult(list)
        } catch (_: Exception) {
        }
    }

    @Synchronized
    private fun openNewFile(context: Context): LogFileState {
        val state = LogFileState()
        val now = Date()
        val timeStamp = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH).format(now)
        state.directory = createLogDirectory(context)
        state.logFile = File(state.directory, "Logcat_$timeStamp.log")
        try {
            // If the stream cannot be opened, the state keeps its directory and file but its
            // writer stays null, so later writes do nothing through the ?. calls.
            state.writer = OutputStreamWriter(BufferedOutputStream(FileOutputStream(state.logFile)))
        } catch (e: FileNotFoundException) {
            logThrowable(e)
        }
        return state
    }

    private fun enqueueEntry(level: String, tag: String, message: String) {
        // Only queued messages are cut to 2048 characters; direct writes in enabled mode keep the
        // full text.
        queue.offer(LogEntry(level, tag, message.take(2048)))
    }

    private fun enqueueCommand(kind: CommandKind): Log {
        queue.offer(LogEntry(kind))
        return this
    }

    private fun closeCurrentFile() {
        closeWriter(fileState)
    }

    private fun writeEntry(entry: LogEntry) {
        try {
            java.lang.System.gc()
            // Format: time, pid, thread id, level, then tag, a colon, two spaces and the message.
            // Each line is flushed at once.
            fileState.writer?.write(dateFormat.format(Date(entry.timestamp)) + " " + entry.pid + " " + entry.threadId + " " + entry.level + " " + entry.tag + ":  " + entry.message + "\n")
            fileState.writer?.flush()
        } catch (e: OutOfMemoryError) {
            java.lang.System.gc()
            // Write failures are reported through logError instead of propagating to the caller.
            logError("Log", "writeToFile(): is OOM! " + e.message)
        } catch (e: Throwable) {
            java.lang.System.gc()
            logError("Log", "writeToFile(): " + e.message)
        }
    }

    /**
     * Runs on the caller's thread. It closes the current file first, so that file can be among
     * those returned if it fits within the 5242880-byte budget, then opens a fresh one.
     */
    fun takeLogFiles(context: Context): List<File> {
        closeWriter(fileState)
        val list = getInstance().collectLogFiles(fileState.directory, 5242880, true)
        fileState = openNewFile(context)
        return list
    }

    private fun closeWriter(state: LogFileState?) {
        // States never opened are skipped; flush comes before close, and errors are ignored.
        if (state == null || !state.isValid()) return
        try {
            state.writer?.flush()
            state.writer?.close()
        } catch (_: Exception) {
        }
    }

    /** Consumes queued entries and commands until interrupted or told to terminate. */
    private inner class LoggerLoop : Runnable {
        override fun run() {
            var stopped = false

            flushTimer = NamedTimer("FlushTimer")
            try {
                // No file work starts until init sets the context and releases the latch.
                initLatch.await()
            } catch (_: InterruptedException) {
                // Being interrupted here still lets the context block run, but the loop is skipped
                // and only the cleanup happens.
                stopped = true
            }
            // If no context is set or it has been collected, the thread ends without opening a
            // file or draining the queue.
            contextRef?.get()?.let { ctx ->
                collectLogFiles(createLogDirectory(ctx), 5242880, true)
                fileState = openNewFile(ctx)

                while (!stopped) {
                    val next = try {
                        queue.take()
                    } catch (_: InterruptedException) {
                        stopped = true
                        continue
                    }

                    when (next.kind) {
                        CommandKind.Queue -> {
                            writeEntry(next)
                            // Only the first write after a flush schedules a timer; later writes
                            // within those 200 ms rely on the same flush.
                            if (flushScheduled.compareAndSet(false, true)) {
                                flushTimer.schedule(FlushTask(this@Log), 200L)
                            }
                        }
                        // Entries queued after Terminate are discarded by the clear below.
                        CommandKind.Terminate -> {
                            closeCurrentFile()
                            stopped = true
                        }
                        CommandKind.NextFile -> {
                            closeWriter(fileState)
                            fileState = openNewFile(ctx)
                        }
                        CommandKind.Harvest -> {
                            closeWriter(fileState)
                            val list = collectLogFiles(fileState.directory, 5242880, true)
                            fileState = openNewFile(ctx)
                            resolveHarvest(next, list)
                        }
                        CommandKind.Flush -> {
                            // The flag check makes a Flush with no pending schedule do nothing.
                            if (flushScheduled.compareAndSet(true, false)) {
                                try {
                                    if (fileState.writer != null) {
                                        fileState.writer?.flush()
                                        if (fileState.logFile.length() > 1048576L) {
                                            // With enabled unset this only enqueues NextFile,
                                            // which the loop handles later in order; with it set,
                                            // the file is swapped immediately.
                                            rotateLogFile()
                                        }
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        }
                    }
                }

                // Drops whatever is still queued once the loop has stopped.
                queue.clear()
                flushTimer.shutdown()
            }
        }
    }

    companion object {

        /**
         * Created lazily by getInstance under the companion lock.
         */
        private var instance: Log? = null
        /** When set, entries are written directly on the calling thread instead of being queued. */
        private var enabled: Boolean = false
        private var logger: LogSink = AndroidLogSink()
        /** Placeholder for a directory or file that has not been set up yet. */
        private val emptyFile: File = File("")

        /** Gives the logger thread the application context and lets it start writing to file. */
        @JvmStatic
        fun init(context: Context) {
            // The application context is held weakly, and the loop reads it only once, after the
            // latch opens.
            getInstance().contextRef = WeakReference(context.applicationContext)
            getInstance().initLatch.countDown()
        }

        @JvmStatic
        fun enableLogging() {
            // From now on, log calls write on the caller's thread; entries already queued are
            // still left for the logger thread.
            enabled = true
        }

        @JvmStatic
        @SuppressLint("LogNotTimber")
        fun logDebug(log_tag: String, message: String) {
            // Goes only to the platform log, never to a file.
            android.util.Log.d(log_tag, message)
        }

        @JvmStatic
        fun logError(log_tag: String, message: String) {
            logger.error(log_tag, message)
            if (enabled) {
                getInstance().writeEntry(LogEntry("E", log_tag, message))
            } else {
                getInstance().enqueueEntry("E", log_tag, message)
            }
        }

        @Synchronized
        fun rotateLogFile() {
            // The direct path swaps the file on the caller's thread, and failures while reopening
            // are ignored.
            if (enabled) {
                getInstance().closeWriter(getInstance().fileState)
                try {
                    val log = getInstance()
                    getInstance().contextRef?.get()?.let {
                        log.fileState = log.openNewFile(it)
                    }
                } catch (_: Throwable) {
                }
            } else {
                getInstance().enqueueCommand(CommandKind.NextFile)
            }
        }

        @Synchronized
        fun getInstance(): Log {
            if (instance == null) {
                instance = Log()
            }
            return instance!!
        }

        /**
         * Prunes to 5242880 bytes, returns the kept files and starts a new file.
         */
        fun getLogFiles(context: Context): List<File> {
            return getInstance().takeLogFiles(context)
        }

        @JvmStatic
        fun logAllStackTraces(logTag: String, label: String) {
            // A snapshot of every live thread; each thread's trace goes through logStackTrace.
            val stackTraces = Thread.getAllStackTraces()
            for ((key, value) in stackTraces) {
                logVerbose(logTag, "name: " + key.name + " id " + key.id)
                logStackTrace(logTag, label, value)
            }
        }

        @JvmStatic
        fun logThrowable(throwable: Throwable) {
            // Prints to standard error, then logs a one-line summary and the full trace as two
            // warnings.
            throwable.printStackTrace()
            logWarning("STACKTRACE", "Exception: $throwable Throwable description ${throwable.message}")

            val sw = StringWriter()
            val pw = PrintWriter(sw)
            throwable.printStackTrace(pw)
            val trace = sw.toString()
            logWarning("STACKTRACE", trace)
        }

        fun logStackTrace(logTag: String, label: String, stackTrace: Array<StackTraceElement>) {
            val sb = StringBuilder()
            for (element in stackTrace) {
                sb.append(element.toString()).append("\n")
            }
            // Each frame sits on its own line after the label.
            logVerboseIfEnabled(logTag, label + "\n" + sb)
        }

        @JvmStatic
        fun logVerboseIfEnabled(log_tag: String, message: String) {
            // Debug builds echo to the platform log and then follow enabled; other builds only
            // queue the text for the file.
            if (AppInfo.isDebugBuild()) {
                logVerbose(log_tag, message)
            } else {
                getInstance().enqueueEntry("V", log_tag, message)
            }
        }

        @JvmStatic
        fun logVerbose(log_tag: String, message: String) {
            logger.verbose(log_tag, message)
            if (enabled) {
                getInstance().writeEntry(LogEntry("V", log_tag, message))
            } else {
                getInstance().enqueueEntry("V", log_tag, message)
            }
        }

        @JvmStatic
        fun logWarning(log_tag: String, message: String) {
            logger.warn(log_tag, message)
            if (enabled) {
                getInstance().writeEntry(LogEntry("W", log_tag, message))
            } else {
                getInstance().enqueueEntry("W", log_tag, message)
            }
        }

        @Synchronized
        private fun createLogDirectory(context: Context): File {
            val targetFile = File(context.filesDir, "Logs")
            // The mkdirs result is not checked; an existing directory is simply returned.
            targetFile.mkdirs()
            return targetFile
        }
    }
}
