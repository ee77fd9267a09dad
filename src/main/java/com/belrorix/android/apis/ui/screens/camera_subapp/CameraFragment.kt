/*
 * Hosts a camera preview inside the caller's layout, with flash and front/back switching, an
 * optional darkened frame-guide overlay, and JPEG capture, all carried out through
 * PreviewCameraDriver. onCreateView builds the driver, opens the camera at the configured facing
 * and size, and starts an accelerometer listener. The surface callbacks from PreviewCameraView
 * then configure and restart the preview once per surface. A capture click passes the latest
 * accelerometer orientation as rotation and asks the driver to shoot; the driver answers through
 * onPictureSaved, which pops this fragment and reports to the quit listener. That listener fires
 * at most once, either from a saved picture or from onStop.
 */
package com.belrorix.android.apis.ui.screens.camera_subapp

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import app.databinding.MiniCameraBinding

import com.belrorix.android.apis.R

import java.io.File
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Camera preview + capture fragment that embeds into the caller's view.
 *
 * Features:
 * - Flash modes (auto/on/off) and switching between front/back camera.
 * - Optional frame guide overlay. Aspect ratio (width/height) and inset percentage.
 * - JPEG capture at the configured target size and quality.
 */
class CameraFragment : Fragment(), PreviewCameraDriver.Listener, PreviewCameraView.Listener {

    // ---------- Public Inputs / Configuration (Fluent via *WithXyz) ----------
    private var cameraFacing: CameraFacing = CameraFacing.Back
    /**
     * Values outside 10..100 are replaced by 85 when the picture is taken.
     */
    private var jpegQuality: Int = 85
    /**
     * Its x and y serve both as the initial preview size in applyCameraSettings and as the capture
     * width and height.
     */
    private var captureSize: Point = Point(640, 480)
    private var frameGuide: FrameGuideSpec? = null
    /**
     * Invoked at most once, because notifyQuitListener clears it right after the call.
     */
    private var onQuitListener: ((File?, Int) -> Unit)? = null
    /**
     * When this stays null, each capture writes a new timestamped file into the app's external
     * Pictures directory.
     */
    private var outputFile: File? = null
    enum class CameraFacing { Front, Back }
    data class FrameGuideSpec(
        val aspectRatio: Float,     // width / height
        val insetPercent: Float,    // 0..100, percentage inset from frame
        val opacity: Float = 0.8f
    )
    // region Fluent API
    fun withCameraFacing(cameraFacing: CameraFacing) = apply { this.cameraFacing = cameraFacing }
    fun withJpegQuality(quality: Int) = apply { this.jpegQuality = quality }
    fun withTargetSize(capturePoint: Point) = apply { this.captureSize = capturePoint }
    fun withFrameGuide(frameGuide: FrameGuideSpec) = apply { this.frameGuide = frameGuide }

    fun withOnQuitListener(listener: (File?, Int) -> Unit) = apply {
        this.onQuitListener = listener
    }
    fun withOutputFile(outputFile: File?) = apply {
        // Passing null keeps any file set earlier instead of clearing it.
        outputFile?.let {
            this.outputFile = it
        }
    }
    /**
     * Because the listener is dropped after it runs, only the first of onPictureSaved and onStop
     * reaches the caller, and later calls do nothing.
     */
    private fun notifyQuitListener(file: File?, resultCode: Int) {
        onQuitListener?.invoke(file, resultCode)
        onQuitListener = null
    }
    override fun onPictureSaved(file: File, resultCode: Int) {
        // Finish regardless; caller can inspect resultCode/file
        activity?.runOnUiThread {
            finishWithResult(file, resultCode)
        }
    }

    override fun onPreviewRestart() {
        previewView?.requestLayout()
    }

    // region Internal Resources
    private var previewView: PreviewCameraView? = null
    private var cameraDriver: PreviewCameraDriver? = null
    private var orientationListener: OrientationListener? = null
    private var binding: MiniCameraBinding? = null

    private var flashButton: ImageButton? = null
    private var switchCameraButton: ImageButton? = null
    /**
     * Maps each flash mode to the drawable shown on the flash button; filled in onCreateView.
     */
    private val flashIcons: EnumMap<PreviewCameraDriver.FlashMode, Int> =
        EnumMap(PreviewCameraDriver.FlashMode::class.java)

    /**
     * Guards surfaceChanged so the preview is configured only on the first change after each
     * surface create or destroy.
     */
    private val surfaceInitialized = AtomicBoolean(false)
    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // TORCH has an icon, but nextFlashMode never cycles into it; if the driver reports TORCH,
        // the next click goes to AUTO.
        flashIcons[PreviewCameraDriver.FlashMode.AUTO] = R.drawable.ic_flash_auto_black_24dp
        flashIcons[PreviewCameraDriver.FlashMode.NEVER] = R.drawable.ic_flash_off_black_24dp
        flashIcons[PreviewCameraDriver.FlashMode.ALWAYS] = R.drawable.ic_flash_on_black_24dp
        flashIcons[PreviewCameraDriver.FlashMode.TORCH] = R.drawable.ic_highlight_black_24dp

        val v = inflater.inflate(R.layout.camera_window, container, false)
        binding = MiniCameraBinding.bind(v)
        v.setBackgroundColor(Color.BLACK)

        // Registered here and unregistered in onDestroyView.
        orientationListener = registerOrientationListener()

        previewView = v.findViewById<PreviewCameraView?>(R.id.previewCameraView)?.apply {
            listener = this@CameraFragment
        }

        // Wire driver and settings
        cameraDriver =
            PreviewCameraDriver(this).withSurfaceHolder(previewView?.holder)
        // The driver must exist before this call, which opens the camera; updateFlashButton right
        // after only wires the buttons if the driver reports the camera open.
        applyCameraSettings()
        updateFlashButton(v)

        // Apply initial flash mode if supported
        val hasFlash = activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) == true
        // AUTO is pushed to the driver only when the device advertises a camera flash.
        if (hasFlash) {
            cameraDriver?.setFlashMode(PreviewCameraDriver.FlashMode.AUTO)
        }

        // Capture action
        requireBinding().miniCameraCapture.setOnClickListener { onCaptureClicked(it) }

        // Optional frame overlay
        v.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            val spec = frameGuide ?: return@addOnLayoutChangeListener
            val aspectRatio = spec.aspectRatio.toFloat()
            val insetPercent = spec.insetPercent.toFloat()
            val opacity = spec.opacity.toFloat()

            // Width is taken as right minus left plus one, for example left 0 and right 1079 give
            // 1080.
            val w = (kotlin.math.abs(right - left) + 1).toFloat()
            val h = (kotlin.math.abs(bottom - top) + 1).toFloat()

            // Compute an inset frame that preserves a given aspect ratio.
            val rect = computeFrameRect(w, h, aspectRatio, insetPercent / 100f)

            // The bitmap is filled black and the frame rect is then cleared to transparent with
            // CLEAR, so the preview shows through the hole and the rest is dimmed by the opacity
            // alpha.
            val bmp = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            canvas.drawColor(Color.BLACK)
            val paint = Paint().apply {
                color = Color.TRANSPARENT
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawRect(rect, paint)

            // The overlay view is updated on the main dispatcher of the fragment's lifecycle
            // scope.
            lifecycleScope.launch(Dispatchers.Main) {
                requireBinding().miniCameraOverlayFrame.apply {
                    visibility = View.VISIBLE
                    setImageBitmap(bmp)
                    setAlpha(opacity)
                }
            }
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        orientationListener?.let {
            val sm = activity?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
            sm.unregisterListener(it)
        }
        // Drops view-bound references; requireBinding and the cached buttons must not be used
        // until a new view is created.
        binding = null
        flashButton = null
        switchCameraButton = null
        cameraDriver = null
    }

    override fun onStop() {
        super.onStop()
        // Reports a null file with -1; this only reaches the caller if no saved picture was
        // reported first.
        notifyQuitListener(null, -1)
    }

    // region Surface Lifecycle
    override fun onSurfaceDestroyed() {
        // Clearing the flag lets the next surfaceChanged reconfigure the preview for the new
        // surface.
        surfaceInitialized.set(false)
        cameraDriver?.stopPreview()
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // Only the first change after creation sets the holder, sizes the preview to the surface's
        // width and height, restarts it and refreshes the buttons; later size changes are ignored
        // until the surface is recreated.
        if (surfaceInitialized.compareAndSet(false, true)) {
            cameraDriver?.withSurfaceHolder(previewView?.holder)
            cameraDriver?.configurePreview(width, height)
            cameraDriver?.restartPreview()
            updateFlashButton(view)
        }
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        // The holder is re-attached here, while the preview itself is configured later in
        // surfaceChanged.
        surfaceInitialized.set(false)
        cameraDriver?.withSurfaceHolder(previewView?.holder)
    }

    // region Camera Settings
    private fun applyCameraSettings() {
        cameraDriver?.setCameraFacing(
            when (cameraFacing) {
                CameraFacing.Back -> PreviewCameraDriver.CameraFacing.Back
                CameraFacing.Front -> PreviewCameraDriver.CameraFacing.Front
            }
        )

        cameraDriver?.openCameraForUse()
        // This size is later replaced by the surface dimensions when surfaceChanged first runs.
        captureSize.let { cameraDriver?.configurePreview(it.x, it.y) }
    }

    // region Capture Handling
    private fun onCaptureClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        takePicture()
    }

    private fun takePicture() {
        val activity = activity ?: return
        // getExternalFilesDir returns null when shared storage is unavailable, and then no picture
        // is taken.
        val out = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        // Best-effort rotation set (device orientation)
        cameraDriver?.setRotation(orientationListener?.orientation ?: 0)
        cameraDriver?.takePictureWithFocus(
            captureSize.x, captureSize.y,
            jpegQuality.takeIf { it in 10..100 } ?: 85,
            outputFile ?: File(out, "${System.currentTimeMillis()}.jpg")
        )
    }

    private fun finishWithResult(file: File?, resultCode: Int) {
        val containerFm = this@CameraFragment.parentFragment?.childFragmentManager ?: this@CameraFragment.fragmentManager

        // POP_BACK_STACK_INCLUSIVE pops every entry down to and including the one named by this
        // fragment's tag.
        containerFm?.popBackStack(this@CameraFragment.tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Non-positive codes become -1, for example 0 gives -1 and 1 stays 1.
        notifyQuitListener(file, if (resultCode > 0) resultCode else -1)

    }

    // region Helpers
    private fun requireBinding() = binding!!

    /**
     * Returns null when there is no sensor service, which leads takePicture to use rotation 0.
     */
    private fun registerOrientationListener(): OrientationListener? {
        val sm = activity?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return null
        val listener = OrientationListener()
        sm.registerListener(
            listener,
            sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_GAME
        )
        return listener
    }

    private fun computeFrameRect(
        viewWidth: Float,
        viewHeight: Float,
        frameAspectRatio: Float,
        insetFraction: Float,
    ): RectF {
        // Frame at full view height with the requested aspect, scaled down to fit the view
        val targetWidth = frameAspectRatio * viewHeight
        // The second term is always 1, so the frame only shrinks when it is wider than the view.
        // For a 1080x1920 view at ratio 1.5, the target width is 2880, the scale is about 2.667
        // and the frame is 1080x720; at ratio 0.5 the scale is 1 and the frame is 960x1920.
        val scale = max(targetWidth / viewWidth, viewHeight / viewHeight)
        val frameWidth = targetWidth / scale
        val frameHeight = viewHeight / scale

        // Create rect centered in the view
        val rect = RectF(0f, 0f, frameWidth, frameHeight)
        // The inset is taken from each side, so the total shrink is twice the fraction; at 50
        // percent the rect has zero size. At 10 percent on 1080x720 the rect becomes 108..972 by
        // 72..648.
        rect.inset(frameWidth * insetFraction, frameHeight * insetFraction)

        // Center within the view bounds
        val dx = (viewWidth - frameWidth) / 2f
        val dy = (viewHeight - frameHeight) / 2f
        // Continuing the 1080x1920 example, dx is 0 and dy is 600, so the rect moves to 108..972
        // by 672..1248 and sits in the view's center.
        rect.offset(dx, dy)

        return rect
    }

    private fun onFlashButtonClick(hostView: View, @Suppress("UNUSED_PARAMETER") view: View) {
        // With no driver, the current mode is treated as AUTO.
        val currentFlashMode = cameraDriver?.getFlashMode() ?: PreviewCameraDriver.FlashMode.AUTO
        val nextFlashMode = nextFlashMode(currentFlashMode)
        cameraDriver?.setFlashMode(nextFlashMode)
        updateFlashButton(hostView)
    }

    /**
     * Cycles AUTO, ALWAYS, NEVER, then back to AUTO; any other mode restarts the cycle at AUTO.
     */
    private fun nextFlashMode(currentFlashMode: PreviewCameraDriver.FlashMode): PreviewCameraDriver.FlashMode = when (currentFlashMode) {
        PreviewCameraDriver.FlashMode.AUTO   -> PreviewCameraDriver.FlashMode.ALWAYS
        PreviewCameraDriver.FlashMode.ALWAYS -> PreviewCameraDriver.FlashMode.NEVER
        else                                 -> PreviewCameraDriver.FlashMode.AUTO
    }

    private fun updateFlashButton(v: View?) {
        if (v == null) return
        // When the camera is not open, the buttons keep whatever state they already had.
        val visible = cameraDriver?.isOpen() == true
        if (!visible) return

        // Only expose flash and switch when back camera is active
        if (cameraDriver?.isUsingBackFacingCamera() != true) {
            flashButton?.visibility = View.GONE
            return
        }

        try {
            // The buttons are looked up and wired once per view, then reused on later calls.
            if (flashButton == null) {
                // If the view lacks this id the field stays null, and the lookup is tried again on
                // the next call.
                flashButton = v.findViewById<ImageButton?>(R.id.miniCameraFlashButton)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { onFlashButtonClick(v, it) }
                }
            }
            if (switchCameraButton == null) {
                switchCameraButton = v.findViewById<ImageButton?>(R.id.miniSwitchCameraButton)?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener { onSwitchCameraClick(it) }
                }
            }

            // A null mode from the driver is treated as AUTO, and AUTO is also pushed back into
            // the driver.
            val flashMode = cameraDriver?.getFlashMode()
                ?: PreviewCameraDriver.FlashMode.AUTO.also { cameraDriver?.setFlashMode(PreviewCameraDriver.FlashMode.AUTO) }

            // A mode with no mapped icon resets the driver to AUTO and shows the auto icon.
            val flashIconResId = flashIcons[flashMode] ?: run {
                cameraDriver?.setFlashMode(PreviewCameraDriver.FlashMode.AUTO)
                R.drawable.ic_flash_auto_black_24dp
            }
            flashButton?.setImageResource(flashIconResId)
        } catch (_: Exception) {
            // On any exception while wiring or updating, the flash-off icon is shown.
            flashButton?.setImageResource(R.drawable.ic_flash_off_black_24dp)
        }
    }

    private fun onSwitchCameraClick(@Suppress("UNUSED_PARAMETER") view: View) {
        val newFacing = when (cameraFacing) {
            CameraFacing.Back -> CameraFacing.Front
            CameraFacing.Front -> CameraFacing.Back
        }
        // Storing the new facing keeps applyCameraSettings and the next toggle in step with the
        // driver, which then reopens the camera and restarts its preview.
        cameraFacing = newFacing
        cameraDriver?.setCameraFacing(
            if (newFacing == CameraFacing.Back) PreviewCameraDriver.CameraFacing.Back
            else PreviewCameraDriver.CameraFacing.Front
        )
        cameraDriver?.openCameraForUse()
        cameraDriver?.restartPreview()
    }

    // region Orientation Helper
    private class OrientationListener : SensorEventListener {
        /**
         * Stays -1 until the first accelerometer event arrives.
         */
        var orientation: Int = -1
            private set

        override fun onSensorChanged(event: SensorEvent) {
            // The first two accelerometer values are the device x and y axes.
            val (x, y) = event.values
            orientation = when {
                // The axis with the larger reading decides the result; for example x 9.8 with y
                // 0.2 gives -90, y 9.8 gives 0, and y -9.8 gives 180.
                kotlin.math.abs(y) < kotlin.math.abs(x) -> if (x > 0f) -90 else 90
                y > 0f -> 0
                else -> 180
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // no-op
        }
    }
}
