/*
 * Drives the legacy android.hardware.Camera API to show a live preview on a SurfaceHolder and to
 * save still pictures to a file. A caller picks a facing with setCameraFacing, supplies a holder
 * with withSurfaceHolder, opens the camera with openCameraForUse, and then starts the preview with
 * restartPreview and configurePreview. configurePreview records the preview's height/width ratio,
 * and capture later uses that ratio to filter picture sizes. takePictureWithFocus runs autofocus
 * when the camera supports it, then writes the JPEG, rotated when needed, and reports the result
 * through the Listener. The state shared across calls is the open camera, the selected camera
 * index, the rotation set by setRotation, and a flag that rejects overlapping captures.
 */
package com.belrorix.android.apis.ui.screens.camera_subapp

import android.hardware.Camera
import android.view.SurfaceHolder
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class PreviewCameraDriver(private val listener: Listener) {
    // ---------- Public nested types ----------
    interface Listener {
        /**
         * Called from the picture callback; size is the byte count of the camera's own JPEG data,
         * or -1 when decoding or writing failed.
         */
        fun onPictureSaved(file: File, size: Int)
        /**
         * Called by configurePreview and startPreviewDisplay just before each startPreview call.
         */
        fun onPreviewRestart()
    }

    enum class CameraFacing {
        Front,
        Back
    }

    // ---------- Private/internal state ----------
    private var cameraId: Int = 0
    private var camera: Camera? = null
    /**
     * Preview height divided by width, for example 720/1280 = 0.5625; it stays 1 until
     * configurePreview runs.
     */
    private var previewAspectRatio: Float = 1f // Will be set when preview size is applied

    /**
     * A cleared or unset reference makes setPreviewDisplay receive null.
     */
    private var surfaceHolderRef: WeakReference<SurfaceHolder>? = null

    // Reentrancy guard
    private val capturing = AtomicBoolean(false)


    /* ###### PUBLIC HELPERS ###### */

    fun isOpen() = camera != null

    fun isUsingBackFacingCamera() = isBackFacing()

    /**
     * Reads fresh CameraInfo for the selected id on each call; orientation is the clockwise
     * rotation, in degrees, that makes the sensor image upright.
     */
    fun getSensorOrientation(): Int {
        val ci = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, ci)
        return ci.orientation
    }

    fun restartPreview() {
        startPreviewDisplay()
    }

    /**
     * Leaves camera null, so openCameraForUse must run again before any preview or capture.
     */
    fun stopPreview() {
        camera?.stopPreview()
        destroyCamera()
    }

    fun configurePreview(width: Int, height: Int) {
        val cam = camera ?: return
        val params = cam.parameters
        // When a positive preview size is already set, the requested width and height are ignored.
        val existsPreview = params?.previewSize?.run { this.width > 0 && this.height > 0 } ?: false
        if (params != null && !existsPreview) {
            // NaN disables the aspect filter, so this picks the size nearest by the sum of width
            // and height differences.
            params.supportedPreviewSizes.findClosestSize(width, height, Float.NaN)?.let {
                params.setPreviewSize(it.width, it.height)
            }
        }
        params?.let { p ->
            chooseFocusMode(p)
            val previewSize = p.previewSize
            // This ratio later limits capture to picture sizes within 1% of the preview shape.
            previewAspectRatio = previewSize.height.toFloat() / previewSize.width
        }
        notifyListenerPreviewStarted()
        camera?.parameters = params
        camera?.startPreview()
    }

    fun setFlashMode(flash: FlashMode) {
        // Flash is changed only on an open back-facing camera; other calls are silently ignored.
        if (camera == null || !isUsingBackFacingCamera()) {
            return
        }

        val params = camera?.parameters
        params?.flashMode = flash.value

        camera?.parameters = params
    }

    fun setRotation(degrees: Int) {
        // Only stored here; it is combined with the sensor orientation when a picture is saved.
        rotation = degrees
    }

    fun takePictureWithFocus(
        width: Int,
        height: Int,
        quality: Int,
        destFile: File,
    ) {
        val start = System.nanoTime()
        // The capture runs inside the focus callback whether or not focusing succeeded.
        if (supportsAutoFocus()) {
            camera?.autoFocus { _, _ ->
                capture(width, height, quality, destFile)
            }
        } else {
            capture(width, height, quality, destFile)
        }
    }

    fun setCameraFacing(facing: CameraFacing) {
        // Only changes cameraId, falling back to camera 0 when no camera has that facing;
        // openCameraForUse must run before the change takes effect.
        when (facing) {
            CameraFacing.Front -> selectCamera { it.facing == Camera.CameraInfo.CAMERA_FACING_FRONT }
            CameraFacing.Back -> selectCamera { it.facing == Camera.CameraInfo.CAMERA_FACING_BACK }
        }
    }

    /** Provide the (current/new) holder. */
    fun withSurfaceHolder(holder: SurfaceHolder?): PreviewCameraDriver {
        // A null holder keeps the previous reference, and the method returns this so calls can be
        // chained.
        if (holder != null) {
            this.surfaceHolderRef = WeakReference(holder)
        }
        return this
    }

    /** Opens the camera, but DOES NOT set preview display. */
    fun openCameraForUse(): Boolean {
        return try {
            // Releases any current camera first, so repeated opens do not hold two cameras; a
            // failed open logs the error, returns false and leaves camera null.
            destroyCamera()
            camera = Camera.open(cameraId)
            if (camera != null) {

                true
            } else
                false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getFlashMode(): FlashMode {
        val flashMode = camera?.parameters?.flashMode
        // A missing, blank or unknown mode string maps to NEVER.
        return FlashMode.fromValue(flashMode) ?: FlashMode.NEVER
    }

    // ---------- Private core logic ----------
    private var rotation: Int = 0

    private fun capture(
        width: Int,
        height: Int,
        quality: Int,
        destFile: File,
    ) {
        // Rejects a second capture while one is pending. The flag is cleared at the end of the
        // picture callback, or at once when no camera or parameters are there to capture with.
        if (!capturing.compareAndSet(false, true)) {
            return
        }

        // --- PICTURE SIZE CHOICE BY ASPECT RATIO ---
        val cam = camera ?: run { capturing.set(false); return }
        val params = cam.parameters ?: run { capturing.set(false); return }

        // Set before takePicture so the camera's own JPEG uses this quality.
        params.jpegQuality = quality

        val pictureSizes = params.supportedPictureSizes
        // Example: with ratio 0.5625 and a request of 4000x3000, a 4000x3000 size (ratio 0.75) is
        // skipped and 3840x2160 is chosen; with no match, bestPicture is null and the current
        // picture size stays.
        val bestPicture = pictureSizes.findClosestSize(width, height, previewAspectRatio)

        if (bestPicture != null) {
            params.setPictureSize(bestPicture.width, bestPicture.height)
            camera?.parameters = params
        }

        camera?.takePicture(null, null) { bytes, _ ->
            try {
                // Rotation logic: apply to (0,0,w,h) since the rect is full-frame
                val degrees =
                    if (isBackFacing()) {
                        // The back camera adds the display rotation and the front camera subtracts
                        // it; for example, a back camera with sensor 90 and rotation 270 gives
                        // 360.
                        getSensorOrientation() + rotation
                    } else {
                        getSensorOrientation() - rotation
                    }
                // Adding 360 keeps the result non-negative: 90 - 270 = -180 becomes 180, and 360
                // becomes 0.
                val effectiveDegrees = (degrees + 360) % 360
                isBackFacing()

                // The image is re-encoded only when a size was chosen and a turn is needed;
                // otherwise the camera's bytes are written unchanged.
                if (bestPicture != null && effectiveDegrees != 0) {
                    // --- DECODE AND ROTATE WHOLE BITMAP ---
                    // Decode the entire bitmap
                    val fullBitmap =
                        android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                    val matrix =
                        android.graphics.Matrix().apply {
                            postRotate(effectiveDegrees.toFloat())
                        }
                    // The source rectangle starts at the top-left corner and spans the chosen
                    // picture size, which is the full frame when the decoded image has that size;
                    // true enables filtering while rotating.
                    val cropBitmap = android.graphics.Bitmap.createBitmap(fullBitmap, 0, 0, bestPicture.width, bestPicture.height, matrix, true)

                    // Save as JPEG
                    val outStream = java.io.BufferedOutputStream(java.io.FileOutputStream(destFile))
                    cropBitmap.compress(
                        android.graphics.Bitmap.CompressFormat.JPEG,
                        if (quality > 0) quality else 80,
                        outStream,
                    )

                    outStream.flush()
                    outStream.close()
                } else {
                    // No rotation or no picture size, just save raw bytes
                    val outStream = java.io.BufferedOutputStream(java.io.FileOutputStream(destFile))

                    outStream.write(bytes)
                    outStream.flush()

                    outStream.close()
                }

                listener.onPictureSaved(destFile, bytes.size)
            } catch (e: Exception) {
                listener.onPictureSaved(destFile, -1)
            }
            // Reached after both success and a caught failure, so a new capture can start.
            capturing.set(false)
        }
    }

    private fun matchesAspectRatio(
        size: Camera.Size,
        targetRatio: Float,
        tolerance: Double
    ): Boolean {
        // A zero or NaN target, or a zero-sized entry, passes the filter.
        if (targetRatio == 0f || targetRatio.isNaN() || size.width == 0 || size.height == 0) {
            return true // If no aspect ratio, always true
        }
        val sizeRatio = size.height.toFloat() / size.width // [height, width] ratio
        // Compares relative difference: 0.75/0.5625 - 1 = 0.333, which fails a 0.01 tolerance.
        return abs(sizeRatio / targetRatio - 1) < tolerance
    }


    private fun List<Camera.Size>.findClosestSize(
        width: Int,
        height: Int,
        preferredAspect: Float
    ): Camera.Size? {
        var best: Camera.Size? = null
        var bestScore = Long.MAX_VALUE
        for (s in this) {
            // Aspect ratio filter
            if (!preferredAspect.isNaN() && !matchesAspectRatio(s, preferredAspect, 0.01)) {
                continue
            }
            // The score is the Manhattan distance; on ties the earliest size wins, and the result
            // is null for an empty list or when every size is filtered out.
            val score = (abs(s.height - height) + abs(s.width - width)).toLong()
            if (score < bestScore) {
                best = s
                bestScore = score
            }
        }
        return best
    }

    private fun selectCamera(predicate: (Camera.CameraInfo) -> Boolean) {
        val infos = getCameraInfos()
        // indexOfFirst gives -1 when nothing matches; list positions equal camera ids because
        // loadCameraInfos fills them in id order.
        val chosen = infos.indexOfFirst(predicate)
        cameraId = chosen.coerceAtLeast(0)
    }

    private fun startPreviewDisplay() {
        try {
            camera?.setPreviewDisplay(surfaceHolderRef?.get())
            // Correct for the rotation
            camera?.setDisplayOrientation(if (isBackFacing()) getSensorOrientation() else (getSensorOrientation() + 180) % 360)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Errors while attaching the display are only logged, and the listener is notified and
        // preview started regardless.
        notifyListenerPreviewStarted()
        camera?.startPreview()
    }

    private fun closeCamera() {
        stopAndRelease()
    }

    private fun supportsAutoFocus(): Boolean {
        val params = camera?.parameters
        return params?.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_AUTO) == true
    }

    private fun isBackFacing(): Boolean = getCameraInfos()[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_BACK

    private fun chooseFocusMode(parameters: Camera.Parameters) {
        // The first supported mode in this order wins; if none is supported, the focus mode stays
        // as it was.
        val prefs =
            ArrayList<String>().apply {
                add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                add(Camera.Parameters.FOCUS_MODE_AUTO)
                add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                add(Camera.Parameters.FOCUS_MODE_INFINITY)
                add(Camera.Parameters.FOCUS_MODE_FIXED)
            }
        val available = HashSet<String>(parameters.supportedFocusModes)
        for (mode in prefs) {
            if (available.contains(mode)) {
                parameters.focusMode = mode
                return
            }
        }
    }

    private fun destroyCamera() {
        // Stops the preview and releases the camera, leaving camera null.
        closeCamera()

        camera?.release()
        camera = null
    }

    private fun stopAndRelease() {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    enum class FlashMode(
        val value: String,
    ) {
        NEVER("off"),
        AUTO("auto"),
        ALWAYS("on"),
        TORCH("torch"),
        ;

        companion object {
            /**
             * Null or blank input returns null; otherwise the match is an exact string comparison
             * with each value.
             */
            fun fromValue(value: String?) = value?.takeIf { it.isNotBlank() }?.let { v -> FlashMode.entries.firstOrNull { it.value == v } }
        }
    }

    private fun notifyListenerPreviewStarted() {
        listener.onPreviewRestart()
    }

    /**
     * The list is read once, on first use; the renamed getter avoids a JVM signature clash with
     * getCameraInfos().
     */
    @get:JvmName("cameraInfosLazy")
    private val cameraInfos by lazy { loadCameraInfos() }

    private fun getCameraInfos() = cameraInfos

    companion object {
        private fun loadCameraInfos(): List<Camera.CameraInfo> {
            val list = ArrayList<Camera.CameraInfo>()
            // Builds one CameraInfo per id from 0 to getNumberOfCameras - 1.
            val n = Camera.getNumberOfCameras()

            for (i in 0 until n) {
                val ci = Camera.CameraInfo()
                Camera.getCameraInfo(i, ci)
                list.add(ci)
            }
            return list
        }
    }
}
