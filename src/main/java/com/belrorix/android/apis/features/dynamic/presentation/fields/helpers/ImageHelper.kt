/*
 * Prepares a picked or captured image for a form field and uploads it. The image is turned upright
 * from its EXIF orientation and recompressed as JPEG until it fits a size limit. A small thumbnail
 * file is written beside it, and the image is then POSTed as Base64 JSON. The lifecycle-bound
 * uploadBase64Api does this work on the IO dispatcher, sets the record's lastStatus, then moves to
 * the main dispatcher to store the returned link and pass the record to the result launcher. Files
 * are addressed by their Uri path. Derived names are made by inserting a suffix before the last
 * dot.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Base64

import androidx.core.net.toUri
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.transport.HttpTransceiver
import com.belrorix.android.apis.model.transport.UriComposer
import com.belrorix.android.apis.utils.resource.Resource

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

import ui.newImageUri

object ImageHelper {
    private const val LOG_TAG = "ImageHelper"
    /**
     * Step by which compressImageDownTo lowers JPEG quality on each pass, and also the floor the
     * quality loop stops at.
     */
    private const val MAX_IMAGE_QUALITY_DELTA = 5
    private const val TIMEOUT_IN_SEC = 30L
    /**
     * Suffix inserted before the extension of thumbnail names, e.g. /a/b.jpg becomes
     * /a/b_thumb.jpg.
     */
    private const val THUMBNAIL_IMAGE_EXTENSION = "_thumb"

    /**
     * Both scopes reuse the lifecycle scope's context, including its job, so both launches are
     * cancelled with the owner's lifecycle. The status is decided on IO, and the UI-facing update
     * runs on Main.
     */
    fun uploadBase64Api(
        onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
        resultLauncher: DynamicFormActivityResultLauncher,
        viewLifecycleOwner: LifecycleOwner,
        fieldRecord: FieldRecord,
        uri: Uri,
        origUri: Uri?,
        isAlreadyCompressed: Boolean = false,
    ) {
        val scopeMainThread = CoroutineScope(viewLifecycleOwner.lifecycleScope.coroutineContext
                + Dispatchers.Main)

        CoroutineScope(viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO).launch {
            val resource = uploadBase64Api(resultLauncher.activity,
                uri,
                origUri,
                isAlreadyCompressed)

            // Any status other than ERROR counts as success here, before the link itself is
            // examined.
            if (resource.status == Resource.Status.ERROR)
                fieldRecord.lastStatus =
                    AbstractDynamicFieldView.Status.Fail
            else
                fieldRecord.lastStatus =
                    AbstractDynamicFieldView.Status.Success

            // Record and launcher updates are posted back on the main dispatcher, after lastStatus
            // is already set.
            scopeMainThread.launch {
                postUploadBase64Api(onChangedAction, resultLauncher, fieldRecord, resource)
            }
        }
    }

    /**
     * On success, stores two links in the record. Any other status reports Fail through the
     * launcher. A successful resource is assumed to carry non-null data.
     */
    private fun postUploadBase64Api(
        onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
        resultLauncher: DynamicFormActivityResultLauncher,
        record: FieldRecord,
        resource: Resource<String>
    ) {
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                val largeLink = resource.data!!
                val fullImgLink = if (largeLink.indexOf('?') == -1)
                    getThumbnailPath(largeLink, "_large")
                else
                    getThumbnailPath(`largeLink`.substring(0, `largeLink`.indexOf('?')), "_large")
                record.value = fullImgLink
                record.fieldValue.value = `largeLink`

                // Mandatory fields get an action that reports Mandatory status. Other fields get
                // the caller's onChangedAction.
                if (record.isItMandatory())
                    resultLauncher.invoke(record) { updateMandatory(record) }
                else
                    resultLauncher.invoke(record, onChangedAction)
            }

            else -> resultLauncher.invoke(record) { updateFail(record) }
        }
    }

    /**
     * Returns a new LiveData already holding Mandatory, so an observer receives that status as
     * soon as it attaches.
     */
    private fun updateMandatory(record: FieldRecord): MutableLiveData<AbstractDynamicFieldView.Status> {
        return MutableLiveData(AbstractDynamicFieldView.Status.Mandatory)
    }

    private fun updateFail(record: FieldRecord): MutableLiveData<AbstractDynamicFieldView.Status> {
        return MutableLiveData(AbstractDynamicFieldView.Status.Fail)
    }

    /**
     * Decodes the source through the content resolver and re-encodes it as quality-100 JPEG in
     * memory. It then writes the bytes to the file behind newImageUri's path. The copy is always
     * JPEG, whatever the source format was.
     */
    @Throws(IOException::class)
    fun copyGalleryToFile(context: Context, sourceUri: Uri): Uri {
        val bos = ByteArrayOutputStream()
        val uri = newImageUri(context)
        BitmapFactory.decodeStream(context.contentResolver.openInputStream(sourceUri))
            .compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val out = FileOutputStream(uri.path)

        out.use {
            out.write(bos.toByteArray())
            out.flush()
            out.close()
        }

        return uri
    }

    /**
     * EXIF is read from origUri when it is given and differs from uri; otherwise it is read from
     * the file at uri's path. The file at uri is rewritten only for 90, 180 or 270 degree
     * orientations. Undefined, normal and mirrored orientations leave it untouched.
     */
    @Throws(IOException::class)
    fun handleRotation(context: Context, uri: Uri, origUri: Uri?) {
        var ei: ExifInterface? = null

        if (origUri != null && origUri != uri) {
            val inputStream = context.contentResolver.openInputStream(origUri)
            if (inputStream != null)
                ei = ExifInterface(inputStream)
        } else {
            if (uri.path != null)
                ei = ExifInterface(uri.path!!)
        }

        if (ei == null)
            return

        val orientation: Int =
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED)

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
            orientation == ExifInterface.ORIENTATION_ROTATE_180 ||
            orientation == ExifInterface.ORIENTATION_ROTATE_270) {

            val bitmap = BitmapFactory.decodeFile(uri.path, BitmapFactory.Options())

            val rotatedBitmap =
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 ->
                        rotateImage(bitmap, 90)

                    ExifInterface.ORIENTATION_ROTATE_180 ->
                        rotateImage(bitmap, 180)

                    ExifInterface.ORIENTATION_ROTATE_270 ->
                        rotateImage(bitmap, 270)

                    else -> bitmap
                }

            val fileOutputStream = FileOutputStream(uri.path)
            fileOutputStream.use {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
            }
        }
    }

    /**
     * Rotates about the origin. createBitmap then fits the result, so 90 and 270 swap the sides,
     * e.g. 4000x3000 becomes 3000x4000. The true flag enables filtering.
     */
    fun rotateImage(source: Bitmap, angle: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun getBytes(context: Context, path: String): ByteArray {
        val bos = ByteArrayOutputStream()
        val bitmap = BitmapFactory.decodeStream(context.contentResolver.openInputStream(path.toUri()))
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        return bos.toByteArray()
    }

    /**
     * Sizes the array from File.length() and fills it with a single read call. For a missing file,
     * the length is 0 and opening the stream throws FileNotFoundException, which makes the method
     * return null.
     */
    fun getFileBytes(context: Context, path: String): ByteArray? {
        val file = File(path)
        // Get length of file in bytes
        val fileLength = file.length()
        // Create a byte array to handle the files
        val fileBytes = ByteArray(fileLength.toInt())
        try {
            val buffer = BufferedInputStream(FileInputStream(file))

            buffer.read(fileBytes, 0, fileBytes.size)
            buffer.close()
            return fileBytes
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Sends the Base64 text with extension "jpeg", the configured org id and the transceiver's
     * authorization header. Any Throwable, including HTTP and parse errors, becomes
     * Resource.error, with a fixed text used when the message is null.
     */
    private suspend fun uploadBase64Api(content: String): Resource<String> {
        return try {
            val result = uploadBase64ApiService
                .uploadBase64(`HttpTransceiver`.authorizationAttributes,
                    ConfigurationStore.getInstance().orgId,
                    UploadRequest("jpeg", content)
                )

            return Resource.success(result.fileUrl)
        } catch (e: Throwable) {
            Resource.error(
                e.message,
                e.message ?: "Failed to upload Files/UploadBase64")
        }
    }

    /**
     * The {org} placeholder appears twice and both get the same value. For example, org 42 posts
     * to Files/UploadBase64/json/42/42.
     */
    interface UploadBase64Api {
        @POST("Files/UploadBase64/json/{org}/{org}")
        suspend fun uploadBase64(
            @Header("Authorization") authorization: String,
            @Path("org") org: Long,
            @Body body: UploadRequest
        ): UploadResponse
    }

    /**
     * Gson writes these fields under the names FileExtension and Content.
     */
    data class UploadRequest(
        @SerializedName("FileExtension")
        val fileExtension: String,
        @SerializedName("Content")
        val content: String
    )

    data class UploadResponse(
        @SerializedName("FileUrl")
        val fileUrl: String
    )

    /**
     * The order matters. Compression first rotates and may overwrite the file at uri, the
     * thumbnail is then cut from that rewritten file, and only then is the image encoded and sent.
     * A failure in either file step returns an error without any network call.
     */
    suspend fun uploadBase64Api(
        context: Context,
        uri: Uri,
        origUri: Uri?,
        isAlreadyCompressed: Boolean = false,
    ): Resource<String> {
        /**
         * An exception and a null result from compression both map to the same read-failure error.
         */
        val data = try {
            compressImageDownTo(context, uri, origUri, isAlreadyCompressed)
        } catch (e: Exception) {
            null
        } ?: return Resource.error("Failed to read image ${uri.path} bytes",
                "Failed to upload Files/UploadBase64")

        try {
            createThumbnail(uri)
        } catch (e: Exception) {
            return Resource.error("Failed to create thumbnail ${uri.path}",
                "Failed to upload Files/UploadBase64")
        }

        /**
         * Base64.DEFAULT wraps lines every 76 characters, so the content sent contains line
         * breaks.
         */
        val base64 = Base64.encodeToString(`data`, Base64.DEFAULT)
        return uploadBase64Api(base64)
    }

    /**
     * A single client with 30-second connect, read and write timeouts, shared by every upload.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_IN_SEC,
            TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS)
        .build()

    /**
     * Built on first use. The base URL is composed once at that moment with a trailing slash
     * appended, and later uploads reuse the same service.
     */
    private val uploadBase64ApiService by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(`GsonBuilder`()
                .setLenient()
                .create()))
            .baseUrl("${UriComposer().composeUrl()}/")
            .client(okHttpClient)
            .build()
            .create(ImageHelper.UploadBase64Api::class.java)
    }

    /**
     * Reads the whole stream into memory and wraps it in an 8 KiB buffer unless it is already
     * buffered. use closes the stream in both branches. Returns null when the resolver gives no
     * stream.
     */
    @Throws(IOException::class)
    private fun readBytes(context: Context, uri: Uri): ByteArray? {
        val input: InputStream? = context.contentResolver.openInputStream(uri)

        if (input != null)
            when (input) {
                is BufferedInputStream -> {
                    return `input`.use { it.readBytes() }
                }

                else -> {
                    return BufferedInputStream(`input`, 8 * 1024).use { it.readBytes() } }
            }

        return null
    }

    /**
     * Inserts the suffix before the last dot anywhere in the string, e.g. "/x/a.b/c" becomes
     * "/x/a_thumb.b/c". A string with no dot makes lastIndexOf return -1, and substring then
     * throws.
     */
    fun getThumbnailPath(imagePath: String,
                         extension: String = THUMBNAIL_IMAGE_EXTENSION
    ): String {
        val pathPreffix = imagePath.substring(0, imagePath.lastIndexOf('.'))
        val pathSuffix = imagePath.substring(imagePath.lastIndexOf('.'))
        return pathPreffix + extension + pathSuffix
    }

    @Throws(IOException::class)
    private fun compressImageDownTo(
        context: Context,
        srcUri: Uri,
        origUri: Uri?,
        isAlreadyCompressed: Boolean = false,
        imgExt: String? = null,
        maxSize: Int = PermissionProfileResolver.getImageUploadResolution().maxSize,
        compressQualityDelta: Int = MAX_IMAGE_QUALITY_DELTA
    ): ByteArray? {
        // Pre-compressed input is returned as raw bytes, with no rotation and no size check.
        if (isAlreadyCompressed) {
            return readBytes(context, srcUri)
        }

        // Rotating first means the size check and the recompression both work on the upright file.
        handleRotation(context, srcUri, origUri)
        val f = File(srcUri.path)
        // A file already at or under maxSize bytes is returned unchanged.
        if (f.length() <= maxSize) {
            return readBytes(context, srcUri)
        }

        // Starts at 105 so the first pass encodes at 100. With delta 5, the passes use 100, 95,
        // and so on down to 5, at most 20 passes. If even quality 5 exceeds maxSize, that last
        // result is kept anyway.
        var quality = 100 + compressQualityDelta
        val dataOut = ByteArrayOutputStream()

        // lower the JPEG quality step by step until the result fits into maxSize
        var streamLength = maxSize
        while (streamLength >= maxSize && quality > compressQualityDelta) {
            // Closing a ByteArrayOutputStream has no effect, so reset lets the same buffer be
            // reused on each pass.
            dataOut.use {
                dataOut.flush()
                dataOut.reset()
            }

            quality -= compressQualityDelta
            // The bitmap is decoded fresh from the file on each pass and recycled after encoding.
            val bmpFile = BitmapFactory.decodeFile(srcUri.path, BitmapFactory.Options())

            // A null bitmap is logged to Crashlytics. Returning null makes the caller report a
            // read failure.
            if (bmpFile == null) {
                val s = "Error: compressImageDownTo(): bitmap is empty! - " +
                        "${PermissionProfileResolver.getImageUploadResolution()}): " +
                        "uri.path = ${srcUri.path}, length = ${f.length()})"
                FirebaseCrashlytics.getInstance().log("ImageHelper: $s")
                FirebaseCrashlytics.getInstance().recordException(Exception("ImageHelper: $s"))
                return null
            }

            bmpFile.compress(Bitmap.CompressFormat.JPEG, quality, dataOut)
            streamLength = dataOut.toByteArray().size
            bmpFile.recycle()
        }

        // The final bytes overwrite the source file unless imgExt is given. With imgExt "_c", for
        // example, /a/p.jpg is written as /a/p_c.jpg instead.
        val data = dataOut.toByteArray()

        // overwrite original
        val ext = srcUri.path

        if (ext != null) {
            val fileName =
                if (imgExt != null) {
                    ext.substring(0, ext.lastIndexOf('.')) + imgExt + ext.substring(ext.lastIndexOf('.'))
                } else
                    ext

            val out = FileOutputStream(fileName)

            out.use {
                out.write(data)
                out.flush()
                out.close()
            }
        }

        return data
    }

    /**
     * A first decode reads only the bounds. The sample size is then the smallest power of two at
     * least the larger integer ratio to 400x300. For example, 4000x3000 gives ratio 10 and sample
     * 16, while 300x200 gives ratio 0 and sample 1. The result is saved as quality-50 JPEG at the
     * _thumb path.
     */
    @Throws(IOException::class)
    fun createThumbnail(uri: Uri) : String? { // never return null
        var thumbnailWidth = 400
        val thumbnailHeight = 300

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(uri.path, options)

        val width = options.outWidth
        val height = options.outHeight

        val widthRatio = width / thumbnailWidth
        val heightRatio = height / thumbnailHeight

        options.inJustDecodeBounds = false

        var sampleSize = 1
        val ratio = widthRatio.coerceAtLeast(heightRatio)
        while (sampleSize < ratio) {
            sampleSize = sampleSize shl 1
        }

        options.inSampleSize = sampleSize

        val out: OutputStream?
        val bmp = BitmapFactory.decodeFile(uri.path, options)

        val fileName =
            if (uri.path != null) {
                val ext = uri.path
                ext!!.substring(0, ext.lastIndexOf('.')) + THUMBNAIL_IMAGE_EXTENSION + ext.substring(ext.lastIndexOf('.'))
            } else
                uri.path
        out = FileOutputStream(fileName)
        out.use {
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.flush()
            out.close()
        }

        bmp.recycle()

        return fileName
    }

    /**
     * Uses the same sampling as createThumbnail, but rotates by the EXIF orientation read from
     * origUri, or from uri when the two are equal. Returns null when no EXIF source can be opened.
     * Mirrored orientations fall through unrotated.
     */
    fun createThumbnailWithExif(context: Context,
                                uri: Uri,
                                origUri: Uri,
                                isCamera: Boolean = true
    ) : String? {
        val ei: ExifInterface? =
            if (origUri != uri) {
                context.contentResolver.openInputStream(origUri)?.let {
                    ExifInterface(it)
                }
            } else {
                uri.path?.let { ExifInterface(it) }
            }

        if (ei == null)
            return null

        val orientation: Int =
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED)

        var thumbnailWidth = 400
        val thumbnailHeight = 300

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(uri.path, options)

        val width = options.outWidth
        val height = options.outHeight

        val widthRatio = width / thumbnailWidth
        val heightRatio = height / thumbnailHeight

        options.inJustDecodeBounds = false

        var sampleSize = 1
        val ratio = widthRatio.coerceAtLeast(heightRatio)
        while (sampleSize < ratio) {
            sampleSize = sampleSize shl 1
        }

        options.inSampleSize = sampleSize

        val bitmap = BitmapFactory.decodeFile(uri.path, options)

        val rotatedBitmap = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 ->
                rotateImage(bitmap, 90)

            ExifInterface.ORIENTATION_ROTATE_180 ->
                rotateImage(bitmap, 180)

            ExifInterface.ORIENTATION_ROTATE_270 ->
                rotateImage(bitmap, 270)

            ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_UNDEFINED ->
                bitmap

            else -> bitmap
        }

        val out: OutputStream?

        val fileName =
            if (uri.path != null) {
                val ext = uri.path
                ext!!.substring(0, ext.lastIndexOf('.')) + THUMBNAIL_IMAGE_EXTENSION + ext.substring(ext.lastIndexOf('.'))
            } else
                uri.path

        out = FileOutputStream(fileName)
        out.use {
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.flush()
            out.close()
        }

        rotatedBitmap.recycle()

        return fileName
    }

    /**
     * Deletes the file and its _thumb sibling. The suffix is applied to the full string before it
     * is parsed as a Uri. A null path does nothing, and a missing file makes File.delete return
     * false without throwing.
     */
    fun deleteFiles(imagePath: String?) {
        if (imagePath != null) {
            val uri = imagePath.toUri()
            File(uri.path).delete()

            val thumbnailUri = getThumbnailPath(imagePath).toUri()
            File(thumbnailUri.path).delete()
        }
    }
}
