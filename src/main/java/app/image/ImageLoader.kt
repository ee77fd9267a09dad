/*
 * Loads images from URLs through a byte-sized in-memory LRU cache, a DiskCache and a pool of
 * worker threads. loadAsync serves callers: it keeps one PendingRequest per URL, and the caller
 * that claims it submits a FetchTask. That task downloads the file if needed, decodes it scaled to
 * targetSize, caches the bitmap and then hands it to every queued callback on the main thread,
 * with up to three attempts. display serves ImageViews: it keeps one ImageJob per URL, queues the
 * view on it, and processFetch decodes at full size and posts rendering to the main looper. Claim
 * flags on each request and job let only one worker fetch a URL at a time.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import app.appinfo.AppInfo
import com.belrorix.android.apis.utils.threading.JobManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ImageLoader @JvmOverloads constructor(
    context: Context, maxSize: Int, cacheName: String? = null
) {

    /**
     * Nullable so shutdown can drop the pool; ensureExecutor creates a new one on the next
     * request.
     */
    private var executor: ExecutorService? = null
    private val threadCount = AtomicInteger()
    /**
     * Entries are weighed by bitmap byte count, so maxSize is a byte budget, not an entry count.
     */
    private val memoryCache = BitmapLruCache(maxSize)
    private val diskCache = DiskCache(50, context.cacheDir, cacheName)
    private val requests = ConcurrentHashMap<String, PendingRequest>()
    private val jobs = ConcurrentHashMap<String, ImageJob>()
    /**
     * A value of zero or less makes decodeSampled decode at full size; only the loadAsync path
     * reads it.
     */
    private var targetSize: Int = -1
    /**
     * Numbers URLs in the order first seen (the id is the map size at insertion) for log messages.
     */
    private val requestIds = ConcurrentHashMap<String, Int>()
    private val loggingEnabled = AppInfo.isDebugBuild()


    init {
        threadCount.set(5)
        val numCores = 5
        executor = Executors.newFixedThreadPool(numCores)
    }

    interface BitmapCallback {
        fun onBitmapReady(uri: String, bitmap: Bitmap?)
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    fun setTargetSize(value: Int): ImageLoader {
        this.targetSize = value
        return this
    }

    class CallbackHolder(
        val callback: BitmapCallback
    )

    /**
     * The claimed flag lets only one FetchTask at a time work on a URL; callbacks added while that
     * task runs are served by its delivery.
     */
    private inner class PendingRequest(
        private val requestUri: String
    ) {
        private val callbacks =
            ConcurrentLinkedQueue<BitmapCallback>()
        private val claimed = AtomicBoolean(false)

        fun addCallback(callback: BitmapCallback) {
            callbacks.add(callback)
        }

        /**
         * Drains the queue on the main thread, so each queued callback fires once. A callback
         * added after the drain waits for a later delivery.
         */
        fun deliver(bitmap: Bitmap?) {
            JobManager.runMain {
                while (callbacks.isNotEmpty()) {
                    callbacks.poll()?.onBitmapReady(
                        requestUri,
                        bitmap
                    )
                }
            }
        }

        fun hasNoCallbacks(): Boolean =
            callbacks.isEmpty()

        fun getUri(): String = requestUri
        fun tryClaim(): Boolean =
            claimed.compareAndSet(false, true)

        fun release() = claimed.set(false)

        fun removeCallback(
            callback: BitmapCallback
        ) {
            callbacks.remove(callback)
        }
    }

    /**
     * Holds views weakly, so a queued view can still be garbage collected.
     */
    private inner class ImageJob(
        private val url: String,
        imageView: ImageView
    ) {
        private val imageViews =
            ConcurrentLinkedQueue<WeakReference<ImageView>>()
        private val claimed = AtomicBoolean(false)

        init {
            imageViews.add(WeakReference(imageView))
        }

        @Synchronized
        fun hasNoViews(): Boolean =
            imageViews.isEmpty()

        @Synchronized
        fun addView(imageView: ImageView) {
            // Compared by identity, so the same view is never queued twice for one job.
            if (!imageViews.any { it?.get() === imageView }) {
                imageViews.add(WeakReference(imageView))
            }
        }

        /**
         * Skips cleared references; used only to build log text.
         */
        fun getViews(): List<ImageView> {
            val list = java.util.ArrayList<ImageView>()
            val iterator = imageViews.iterator()

            while (iterator.hasNext()) {
                val ref = iterator.next()
                val v = ref.get()
                if (v != null) {
                    list.add(v)
                }
            }

            return list
        }

        @Synchronized
        fun removeView(
            imageView: ImageView
        ): Boolean {
            var removed = false
            val iterator =
                imageViews.iterator()
            while (iterator.hasNext()) {
                val ref = iterator.next()
                if (ref?.get() === imageView) {
                    iterator.remove()
                    removed = true
                }
            }
            return removed
        }

        /**
         * Removes the head reference; returns null if that view was collected even though more may
         * remain, which renderBitmap allows for.
         */
        fun pollView(): ImageView? {
            val ref = imageViews.poll()
            return ref?.get()
        }

        fun getUrl(): String = url

        fun viewCount(): Int =
            imageViews.size

        fun tryClaim(): Boolean =
            claimed.compareAndSet(false, true)

        fun release() = claimed.set(false)
    }

    private inner class BitmapLruCache(maxSize: Int) :
        LruCache<String, Bitmap>(maxSize) {

        override fun sizeOf(key: String, bitmap: Bitmap?): Int {
            return if (bitmap != null) {
                bitmap.byteCount
            } else 0
        }
    }



    companion object Downloader {
        /**
         * Copies the response into the file in 1 KB chunks until read returns zero or less, then
         * returns the same file.
         */
        fun download(uri: String, file: File): File {
            val buffer = ByteArray(1024)
            val inputStream: InputStream
            val url = URL(uri)
            val connection = url.openConnection()

            inputStream = connection.getInputStream()
            val outputStream =
                FileOutputStream(file)

            var bytesRead = inputStream.read(buffer)
            while (bytesRead > 0) {
                outputStream.write(
                    buffer,
                    0,
                    bytesRead
                )
                bytesRead =
                    inputStream.read(buffer)
            }

            outputStream.close()
            inputStream.close()
            return file
        }
    }

    private fun decodeSampled(fl: File): Bitmap? {
        // With no target size the file is decoded at full size without scaling.
        if (targetSize <= 0) {
            return BitmapFactory.decodeFile(fl.absolutePath)
        }

        val optionsBounds = BitmapFactory.Options().apply {
            // A bounds-only decode returns no bitmap and fills outWidth and outHeight only.
            inJustDecodeBounds = targetSize > 0
        }
        BitmapFactory.decodeFile(
            fl.absolutePath,
            optionsBounds
        )
        val width = optionsBounds.outWidth
        val height = optionsBounds.outHeight

        // The longer side decides the ratio, so the result fits within targetSize on both sides.
        val param = if (height > width) height else width
        val ratio = param.toFloat() / targetSize.toFloat()

        val options = BitmapFactory.Options()

        // Largest power of two below the ratio
        var sampleSize = 1
        // For a 4000x3000 image and targetSize 800 the ratio is 5: the loop sets inSampleSize to
        // 1, 2, then 4, giving a 1000x750 decode. A ratio of 1 or less leaves the default sample
        // size.
        while (sampleSize < ratio) {
            options.inSampleSize = sampleSize
            sampleSize *= 2
        }
        var bitmap = BitmapFactory.decodeFile(
            fl.absolutePath, options
        )
        // Continuing the example, the 1000x750 bitmap is scaled to 4000/5 by 3000/5, that is
        // 800x600, and the sampled copy is recycled.
        if (ratio > 1f) {
            // 3. Вычислить новые реальные размеры (не упрощённые до степени 2)
            val newWidth = (width / ratio).toInt()
            val newHeight = (height / ratio).toInt()

            // 4. Масштабировать до нужного размера
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
            bitmap.recycle()
            bitmap = scaledBitmap
        }

        return bitmap
    }

    @Synchronized
    fun loadAsync(url: String?, onDone: BitmapCallback): Bitmap? {
        // Null or blank URLs return null and never invoke the callback.
        if (url.isNullOrBlank()) return null
        requestIds.putIfAbsent(url, requestIds.size)
        ensureExecutor()
        // On a memory hit the callback runs at once on the caller's thread and the bitmap is also
        // returned.
        memoryCache.get(url)?.let { bitmap ->
            onDone.onBitmapReady(url, bitmap)
            return bitmap
        }
        requests.putIfAbsent(url, PendingRequest(url))
        logMessage("Requesting ${requestIds[url]}")

        val pending = requests[url]
        pending?.addCallback(onDone)
        logMessage("Adding ${requestIds[url]}")
        // Only the caller that wins the claim submits a task; others just add their callback to
        // the running request.
        if (pending != null && pending.tryClaim()) {
            executor?.submit(FetchTask(pending))
        }
        // Null means the result arrives later through the callback.
        return null
    }

    @Synchronized
    fun display(url: String?, imageView: ImageView) {
        if (url.isNullOrEmpty()) return
        logMessage("Requesting $url for image ${imageView.tag}")
        ensureExecutor()

        val replaced = arrayListOf<ImageJob>()
        // Detaches the view from jobs for other URLs, so a reused view is not later painted with
        // an older image.
        jobs.values.forEach { j ->
            if (j.getUrl() != url) {
                if (j.removeView(imageView)) {
                    replaced.add(j)
                }
            }
        }
        replaced.forEach {
            logMessage("Reassigning image view ${imageView.tag}: ${it.getUrl()} -> $url")
        }

        // A memory hit is set directly on the calling thread and no job is created.
        memoryCache.get(url)?.let {
            logMessage("Uri: $url found in the RAM cache")
            imageView.setImageBitmap(it)
            return
        }

        // putIfAbsent returns the existing job, which then gets the view; when it returns null the
        // new job was stored and is read back from the map.
        val job = jobs.putIfAbsent(url, ImageJob(url, imageView))?.also { it.addView(imageView) }
            ?: jobs.get(url) ?: return
        logMessage("Added $url to job. Job queue size is now ${job.viewCount()}")

        dumpJobs("After adding $url")

        // A task is submitted on every call; extra tasks for a URL return early when the claim is
        // already held.
        executor?.submit {
            processFetch(url, job)
        }
    }

    private fun dumpJobs(s: String) {
        logMessage(s + "\n" + jobs.values.joinToString(
            "\n",
            transform = {
                describeJob(it)
            })
                + "\n")
    }

    private fun describeJob(job: ImageJob): String {
        return "For url ${job.getUrl()}: ${
            job.getViews().joinToString(",")
        }"
    }

    @Synchronized
    private fun registerDiskFile(uri: String, file: File) {
        // Only non-empty files are recorded, so an empty download is not served from the map.
        if (file.exists() && file.length() > 0) {
            diskCache.put(uri, file)
        }
    }

    private fun ensureOnDisk(uri: String): File {
        // Returns the recorded or found file, or downloads into the URI's path; download failures
        // propagate to the caller.
        val cached = diskCache.get(uri)

        return if (cached == null) {
            val downloaded = diskCache.getFile(uri)
            download(uri, downloaded)
            logMessage("Uri: $uri Downloaded to $downloaded")
            registerDiskFile(uri, downloaded)
            downloaded
        } else {
            logMessage("Uri: $uri found in the disk cache")
            cached
        }
    }

    @Synchronized
    private fun cacheBitmap(
        uri: String,
        bitmap: Bitmap?
    ) {
        if (bitmap != null) {
            memoryCache.put(uri, bitmap)
        }
    }

    private fun processFetch(uri: String, job: ImageJob) {
        try {
            logMessage("Processing fetch job for $uri")
            // Jobs whose views were all taken or detached are skipped without a fetch.
            if (!job.hasNoViews()) {
                if (!job.tryClaim()) {
                    logMessage("Single ownership for ${job.getUrl()}")
                    return
                }
                ensureOnDisk(uri)
                // Read back from the cache because ensureOnDisk registers only non-empty files; an
                // empty download lands in the else branch and frees the claim.
                val disk: File? = diskCache.get(uri)
                disk?.apply {
                    // This path decodes at full size and ignores targetSize.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(disk.absolutePath)
                    cacheBitmap(uri, bitmap)
                    Handler(Looper.getMainLooper()).post {
                        renderJob(bitmap, uri, job)
                    }
                } ?: apply {
                    job.release()
                    logMessage("Uri: $uri DOWNLOADED BUT MISSING FROM THE CACHE!")
                }
            }
        } catch (e: Exception) {
            logMessage("Fetching and rendering for ImgView fails on $e")
            job.release()
        }
    }

    /**
     * Renders the job currently stored for the URL, then frees the claim so later display calls
     * can fetch again.
     */
    private fun renderJob(
        bitmap: Bitmap?,
        uri: String,
        job: ImageJob
    ) {
        renderBitmap(bitmap, jobs.get(uri))
        job.release()
        logMessage("Completed the work for $uri")
    }

    @Synchronized
    private fun ensureExecutor() {
        if (executor == null) {
            val numCores = 5

            executor = Executors.newFixedThreadPool(numCores)
        }
    }

    /**
     * After this, the next loadAsync or display call creates a new pool through ensureExecutor.
     */
    @Synchronized
    fun shutdown() {
        diskCache.clear()
        executor!!.shutdown()
        executor = null
    }

    private inner class FetchTask(private val request: PendingRequest) : Runnable {

        private fun attemptDecode(): Boolean {
            // A request whose callbacks were all cancelled counts as done without any work.
            if (request.hasNoCallbacks()) return true
            return try {
                val uri = request.getUri()
                val storage =
                    ensureOnDisk(uri) ?:
                        throw RuntimeException("file from $uri"+"is invalid")
                val id = requestIds[uri]
                logMessage("For ${id} decoding")
                val bitmap = decodeSampled(storage)
                if (bitmap != null) {
                    cacheBitmap(uri, bitmap)
                    logMessage("Setting ready made bitmap for ${id!!}")
                    request.deliver(bitmap)
                } else {
                    // Deletes the file that would not decode, so the next attempt downloads it
                    // again instead of reusing it.
                    diskCache.remove(uri, true)
                    throw java.lang.RuntimeException("Bitmap from file ${storage.name} is empty")
                }
                true
            } catch (throwable: Throwable) {
                false
            }
        }

        override fun run() {
            var ok = false
            // At most three attempts; if all fail, queued callbacks receive null.
            var left = 3
            try {
                while (!ok && left > 0) {
                    ok = attemptDecode()
                    left--
                }
                if (!ok) {
                    request.deliver(null)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Freed in every case so a later loadAsync for the URL can start a new task.
            request.release()
        }
    }

    /**
     * Removes the callback from every pending request, so it is not invoked by a later delivery.
     */
    fun removeCallbackFromAll(callback: BitmapCallback?) {
        if (callback == null) return
        requests.values.forEach { it.removeCallback(callback) }
    }

    public fun cancelRequest(
        holder: CallbackHolder?
    ): Boolean {
        // Returns false only for a null holder; otherwise true, whether or not the callback was
        // queued anywhere.
        if (holder == null) return false
        removeCallbackFromAll(
            holder.callback
        )
        return true
    }

    public fun load(url: String?, onDone: (String, Bitmap?) -> Unit): Bitmap? {
        // Wraps the lambda so it joins the same callback queues as loadAsync.
        return loadAsync(url, CallbackAdapter(onDone))
    }

    // Logging is disabled
    private fun logMessage(message: String) {

    }

    /**
     * Keeps polling while a view was returned or references remain, so collected views are skipped
     * and the job ends up empty. A null bitmap leaves the views unchanged but still removes them.
     */
    private fun renderBitmap(bitmap: Bitmap?, job: ImageJob?) {
        if (job == null) return
        var view = job.pollView()
        while (view != null || !job.hasNoViews()) {
            if (view == null) {
                logMessage("*** Image missing for ${job.getUrl()}")
                view = job.pollView()
            } else {
                bitmap?.apply {
                    logMessage("Rendering image (for ${view.tag}) with ${job.getUrl()} bitmap ${bitmap.width}x${bitmap.height}")
                    view.setImageBitmap(bitmap)
                }
                view = job.pollView()
            }

        }
    }

    /**
     * Adapts a Kotlin function to BitmapCallback for load.
     */
    private class CallbackAdapter(
        private val onDone: (String, Bitmap?) -> Unit
    ) :
        BitmapCallback {
        override fun onBitmapReady(uri: String, bitmap: Bitmap?) {
            onDone.invoke(uri, bitmap)
        }
    }

}
