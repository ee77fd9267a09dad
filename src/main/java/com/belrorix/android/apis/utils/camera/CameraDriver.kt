/*
 * Turns a camera or gallery request into a CaptureReply that goes to the "CaptureReplyAction"
 * handler of the JsPluginRegister taken from CallbackRegistry. The change-image dialog leads
 * either to a CameraFragment placed under a responder fragment, whose "cameraResults" come back
 * through a fragment result listener, or to an ACTION_PICK launch through an activity-result
 * launcher. Both result paths do their ImageHelper work in an IO coroutine tied to the activity's
 * lifecycleScope, then send the reply from a Main coroutine. The busy flag is shared by the
 * dialogs and result handlers, so only one dialog opens at a time, and pendingId carries the
 * request id into gallery replies. The driver must be built while the activity can still register
 * for results, and saveState/restoreState keep lastImageUri across recreation.
 */
package com.belrorix.android.apis.utils.camera

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.jsbridge.plugins.JsPluginRegister
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.MainActivity
import com.belrorix.android.apis.utils.callbacks.CallbackRegistry
import com.belrorix.android.apis.utils.threading.JobManager
import com.belrorix.android.camera.fragments.CameraFragment
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.ImageHelper
import app.bitmap.BitmapUtils
import app.state.ScopedParcelBundle
import strings.ResourceStrings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Orchestrates camera capture, gallery pick, thumbnail decimation, preview, and reply dispatch.
 * Delegates image manipulation to [ImageHelper] and [BitmapUtils].
 * Results are sent to the JS plugin as [CaptureReply].
 */
class CameraDriver(activity: MainActivity) {

    companion object {
        /**
         * Closing the change dialog sends an unsuccessful reply with an empty path and clears busy
         * so a later dialog can open.
         */
        private fun onCloseImageClicked(
            dialog: AlertDialog,
            driver: CameraDriver,
            register: JsPluginRegister,
            view: View
        ) {
            dialog.dismiss()
            driver.busy.set(false)
            val reply = CaptureReply()
            reply.setFileAndSuccess("", false)
            register.call("CaptureReplyAction", reply)
        }

        /**
         * Both containers dismiss the dialog and broadcast "SELECT_PHOTO_ACTION" before starting
         * their capture path, so any receiver hears of the choice before the camera fragment or
         * picker appears.
         */
        private fun onCameraContainerClicked(
            dialog: AlertDialog,
            activity: AppCompatActivity, driver: CameraDriver, id: Long, view: View
        ) {
            dialog.dismiss()
            activity.sendBroadcast(Intent("SELECT_PHOTO_ACTION"))
            driver.attachCameraFragment(activity, id)
        }

        private fun onGalleryContainerClicked(
            dialog: AlertDialog,
            activity: AppCompatActivity, driver: CameraDriver, id: Long, view: View
        ) {
            dialog.dismiss()
            activity.sendBroadcast(Intent("SELECT_PHOTO_ACTION"))
            driver.launchGalleryPicker(activity, id)
        }

        /**
         * Does nothing unless the bundle holds "cameraResultUri". Otherwise it restores portrait
         * orientation and the action bar that attachCameraFragment hid.
         */
        private fun onCameraResult(activity: AppCompatActivity, driver: CameraDriver, id: Long,
                           requestKey: String, bundle: Bundle) {
            val cameraResultUri = bundle.getParcelable<Uri>("cameraResultUri")
            cameraResultUri?.let {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                activity.supportActionBar?.show()
                // Uri.EMPTY is mapped to null, so onTakeImageResult sends a cancelled reply
                // instead of processing an empty uri.
                val uri = if (it == Uri.EMPTY) null else it
                driver.onTakeImageResult(activity, uri, id)
            }
        }


        /**
         * Lets the launcher lambda, built in a field initializer, reach the private
         * onPickImageResult.
         */
        private fun dispatchPickImageResult(
            driver: CameraDriver, activity: MainActivity, result: ActivityResult
        ) {
            driver.onPickImageResult(activity, result)
        }

        /**
         * With decimate true, the path comes from createThumbnailPath using the driver's size and
         * quality, and falls back to the uri text when that returns null. From
         * handleActivityResult, decimate is false, so a null uri gives uri.toString(), the text
         * "null", with success false.
         */
        private fun runDecimation(
            uri: Uri?, decimate: Boolean, driver: CameraDriver,
            success: Boolean
        ) {
            val register = CallbackRegistry.instance
                .register("JSPlugin", JsPluginRegister::class.java) as JsPluginRegister
            val uriString = uri?.toString()
            val decimatedPath =
                if (decimate) driver.createThumbnailPath(uri, driver.targetWidth, driver.targetHeight, driver.quality)
                else uriString
            val replyAction = CaptureReply()
            replyAction.setFileAndSuccess(decimatedPath ?: uri.toString(), success)
            register.call("CaptureReplyAction", replyAction)
        }

        /**
         * The preview never reports a file; OK clears busy and sends an empty, unsuccessful reply.
         */
        private fun onPreviewOkClicked(
            driver: CameraDriver,
            register: JsPluginRegister,
            di: DialogInterface,
            which: Int
        ) {
            driver.busy.set(false)
            di.dismiss()
            val replyAction = CaptureReply()
            replyAction.setFileAndSuccess("", false)
            register.call("CaptureReplyAction", replyAction)
        }

        /**
         * Runs on any dismissal of the preview, including back press or outside touch, and sends
         * the same empty reply.
         */
        private fun onPreviewDismissed(driver: CameraDriver, register: JsPluginRegister, di: DialogInterface) {
            driver.busy.set(false)
            val replyAction = CaptureReply()
            replyAction.setFileAndSuccess("", false)
            register.call("CaptureReplyAction", replyAction)
        }

        /**
         * Dismissing the change dialog only clears busy; the camera and gallery paths send their
         * own replies later.
         */
        private fun onChangeDialogDismissed(driver: CameraDriver, di: DialogInterface) {
            driver.busy.set(false)
        }
    }

    /**
     * Message passed to "CaptureReplyAction". requestId keeps its 0 default unless a pick or take
     * result sets it.
     */
    class CaptureReply {
        var requestId: Long? = 0L
        // File path or uri string of the image
        var filePath: String? = null
        // Original content uri string of the picked gallery image
        var sourceUri: String? = null
        // Base64-encoded thumbnail bytes
        var base64Data: String? = null
        var success: Boolean? = false
        var cancelled: Boolean? = false

        /**
         * Sets only the path and success flag; requestId, sourceUri, base64Data and cancelled keep
         * whatever they held.
         */
        fun setFileAndSuccess(file: String?, success: Boolean) {
            this.filePath = file
            this.success = success
        }
    }

    /**
     * AndroidX requires registerForActivityResult before the activity reaches STARTED, so a
     * CameraDriver must be created early, for example during onCreate.
     */
    private val galleryLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Companion.dispatchPickImageResult(this, activity, result)
    }

    /**
     * Fallback image uri when a capture result intent carries no data; saved and restored under
     * "lastFilename".
     */
    private var lastImageUri: Uri? = null
    /**
     * Set before a gallery launch or change dialog and copied into gallery replies as requestId;
     * only this class can write it.
     */
    var pendingId: Long = -1L
        private set
    /**
     * Target bounds used only when runDecimation decimates; they stay 0 until withSize is called.
     */
    private var targetWidth = 0
    private var targetHeight = 0
    private var quality: Int = 0

    private var rotation: Int = 0
    private val pendingResult = AtomicBoolean(false)
    /**
     * Guards showPreview and showChangeImageDialog: each returns early while it is set and sets it
     * when it opens.
     */
    private val busy = AtomicBoolean(false)

    /**
     * Keyed by request id; showPreview prefers an entry here over the filename it is given.
     */
    private val thumbnailPaths = mutableMapOf<Long, String>()

    /**
     * Builder style returns this, so calls chain, e.g. driver.withQuality(80).withSize(640, 480).
     */
    fun withQuality(quality: Int): CameraDriver {
        this.quality = quality
        return this
    }

    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    fun withSize(width: Int, height: Int): CameraDriver {
        this.targetWidth = width
        this.targetHeight = height
        return this
    }


    /**
     * With no matching responder fragment nothing happens: no listener, no fragment and no reply.
     */
    fun attachCameraFragment(activity: AppCompatActivity, id: Long) {
        // The last CustomArgsFragment named "RESPONDER" wins, else the first fragment tagged "RESPONDER"
        val responder = activity.supportFragmentManager.fragments.lastOrNull {
            it is CustomArgsFragment && it.name == "RESPONDER"
        } ?: activity.supportFragmentManager.fragments.firstOrNull { it.tag == "RESPONDER" }
        responder?.let {
            // The responder is the lifecycle owner, so results arrive only while it is at least
            // STARTED. Registering again with the same key replaces the listener, so the id from
            // the latest call wins.
            activity.supportFragmentManager.setFragmentResultListener("cameraResults", it) { requestKey, bundle ->
                Companion.onCameraResult(activity, this, id, requestKey, bundle)
            }
            // Hidden here and shown again only by onCameraResult when a "cameraResultUri" arrives.
            activity.supportActionBar?.hide()
            val newFragment = CameraFragment().apply {
                val bundle = Bundle().apply {
                    putBoolean("isFragment", true)
                }
                arguments = bundle
            }

            // Added to the responder's child manager, so the responder's layout must contain
            // cameraFragmentContainerLayout. The back-stack entry lets back press remove the
            // camera.
            it.childFragmentManager.beginTransaction()
                .add(R.id.cameraFragmentContainerLayout, newFragment, "cameraFragment")
                .addToBackStack("cameraFragment").commit()
        }
    }

    /**
     * Returns true only for the two capture request codes; any other code is left for the caller
     * to handle.
     */
    fun handleActivityResult(
        activity: AppCompatActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        var handled = false
        when (requestCode) {
            // Camera capture request codes
            51712, 51713 -> {
                pendingResult.set(false)
                val handledResult: Uri? = when (resultCode) {
                    // On RESULT_OK the intent's data uri wins, then lastImageUri; any other result
                    // code yields null, e.g. RESULT_CANCELED gives a null uri and success false.
                    Activity.RESULT_OK -> data?.data ?: lastImageUri
                    else -> null
                }
                // Decimation is off here, so runDecimation forwards the uri text unchanged.
                submitDecimation(handledResult, false, resultCode == Activity.RESULT_OK)
                handled = true
            }
        }
        return handled
    }

    /**
     * The picker result comes back through galleryLauncher to onPickImageResult. If no app handles
     * ACTION_PICK, a toast is shown and no reply is sent.
     */
    fun launchGalleryPicker(activity: AppCompatActivity, id: Long) {
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.extras.run {
                intent.putExtra("id", id)
            }
            // Set before launching so the reply built on return can carry this id.
            pendingId = id
            galleryLauncher.launch(intent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                ResourceStrings.getString(activity, R.string.noPhotosGalleryInstalled),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * A null bundle leaves lastImageUri untouched; the safe cast turns a non-Uri value into null.
     */
    fun restoreState(bundle: Bundle?) {
        if (bundle == null) return
        val parcelable = ScopedParcelBundle(this, bundle).getParcelable("lastFilename")
        lastImageUri = parcelable as? Uri
    }

    fun onResumeCapture(activity: AppCompatActivity, id: Long) {}

    /**
     * Counterpart of restoreState, using the same "lastFilename" key.
     */
    fun saveState(outState: Bundle) {
        ScopedParcelBundle(this, outState).putParcelable("lastFilename", lastImageUri)
    }

    /**
     * Returns at once while busy. The spinner drawable shows until Glide loads the image, and the
     * register is fetched once and captured by both dialog listeners.
     */
    fun showPreview(callingActivity: AppCompatActivity, id: Long, filename: String?) {
        if (busy.get()) return
        busy.set(true)
        // For id 7 with a thumbnailPaths entry, that entry is loaded; otherwise filename is, which
        // may be null.
        val imagePath = if (thumbnailPaths.containsKey(id)) {
            thumbnailPaths[id]
        } else filename
        val circularProgressDrawable = CircularProgressDrawable(callingActivity)
        circularProgressDrawable.setColorSchemeColors(R.color.tealish)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        val imagePreview = LayoutInflater.from(callingActivity).inflate(
            R.layout.image_preview, null, false
        )
        val imageView = imagePreview.findViewById<ImageView>(R.id.imageViewPreview)
        imageView.setImageDrawable(circularProgressDrawable)
        val jsPluginRegister =
            CallbackRegistry.instance
                .register("JSPlugin", JsPluginRegister::class.java) as JsPluginRegister
        androidx.appcompat.app.AlertDialog.Builder(callingActivity)
            .setTitle("Preview Image")
            .setView(imagePreview)
            .setPositiveButton(
                ResourceStrings.getString(callingActivity, R.string.ok)
            ) { di, which ->
                onPreviewOkClicked(this, jsPluginRegister, di, which)
            }
            .setOnDismissListener {
                onPreviewDismissed(this, jsPluginRegister, it)
            }
            .create().let {
                // The dialog is shown before the Glide request starts, so the spinner is visible
                // while loading; override caps the decoded size at 400 by 600.
                it.show()
                Glide.with(callingActivity)
                    .load(imagePath)
                    .apply(
                        RequestOptions()
                            .override(400, 600)
                    )
                    .placeholder(circularProgressDrawable)
                    .into(imageView)
            }
    }

    /**
     * Sets pendingId and busy before building the dialog; busy stays set until one of the dialog's
     * handlers or a result handler clears it.
     */
    fun showChangeImageDialog(context: AppCompatActivity, id: Long) {
        if (busy.get()) return
        pendingId = id
        busy.set(true)
        val register = CallbackRegistry.instance.register(
            "JSPlugin", JsPluginRegister::class.java
        ) as JsPluginRegister
        val layoutInflater = LayoutInflater.from(context)
        val dialogView = layoutInflater.inflate(R.layout.dynamic_field_change_image, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setOnDismissListener {
                onChangeDialogDismissed(this, it)
            }
            .create()
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val closeImageView = dialogView.findViewById<ImageView>(R.id.changeImageCloseImageView)
        closeImageView.setOnClickListener {
            onCloseImageClicked(dialog, this, register, it)
        }
        val cameraContainer = dialogView.findViewById<View>(R.id.changeCameraContainer)
        cameraContainer.setOnClickListener {
            onCameraContainerClicked(dialog, context, this, id, it)
        }
        val galleryContainer = dialogView.findViewById<View>(R.id.changeGalleryContainer)
        galleryContainer.setOnClickListener {
            onGalleryContainerClicked(dialog, context, this, id, it)
        }
        dialog.show()
    }

    /**
     * Uses only the uri's path, so a null or blank path returns null. Otherwise BitmapUtils picks
     * a sample size from the target bounds and compresses at the given quality, and its result is
     * returned.
     */
    private fun createThumbnailPath(uri: Uri?, width: Int, height: Int, quality: Int): String? {
        val path = uri?.path
        if (!path.isNullOrBlank()) {
            BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }.run {
                val sampleSize = BitmapUtils.calculateInSampleSize(path, width, height)
                return BitmapUtils.compressImage(path, sampleSize, quality)
            }
        }
        return null
    }

    /**
     * On RESULT_OK with an intent data uri, the IO coroutine copies the image, makes a thumbnail,
     * base64-encodes its bytes, and replies with pendingId, the source uri and the copied path.
     * RESULT_OK without data sends nothing; any other code sends a cancelled reply.
     */
    private fun onPickImageResult(activity: AppCompatActivity, result: ActivityResult) {
        val jsPluginRegister = CallbackRegistry.instance.register(
            "JSPlugin", JsPluginRegister::class.java
        ) as JsPluginRegister
        if (result.resultCode == Activity.RESULT_OK) {

            result.data?.let { intent ->
                intent.data?.let { data ->
                    CoroutineScope(activity.lifecycleScope.coroutineContext + kotlinx.coroutines.Dispatchers.Main).let { scope ->
                        // Move ImageHelper operations to IO thread
                        CoroutineScope(activity.lifecycleScope.coroutineContext + kotlinx.coroutines.Dispatchers.IO).launch {
                            val path = ImageHelper.copyGalleryToFile(activity, data)
                            val thumbnailPath = ImageHelper.createThumbnailWithExif(activity, path, data, false)
                            val file = Base64.encodeToString(
                                ImageHelper.getFileBytes(activity, thumbnailPath.toString()), Base64.DEFAULT
                            )
                            val replyAction = CaptureReply()
                            replyAction.requestId = pendingId
                            replyAction.base64Data = file
                            replyAction.sourceUri = data.toString()
                            replyAction.setFileAndSuccess(path.toString(), true)

                            // Switch back to main thread for the callback
                            scope.launch {
                                jsPluginRegister.call("CaptureReplyAction", replyAction)
                            }
                        }
                    }
                }
            }
        } else {
            val replyAction = CaptureReply()
            replyAction.cancelled = true
            jsPluginRegister.call("CaptureReplyAction", replyAction)
        }
        busy.set(false)
    }

    /**
     * Requires a uri with a non-null path. The thumbnail is made from the uri, its path is derived
     * from the uri text, and its bytes are encoded; requestId comes from the id argument, not
     * pendingId.
     */
    private fun onTakeImageResult(
        activity: AppCompatActivity, uri: Uri?, id: Long
    ) {
        val jsPluginRegister = CallbackRegistry.instance.register(
            "JSPlugin", JsPluginRegister::class.java
        ) as JsPluginRegister
        if (uri != null && uri.path != null) {
            CoroutineScope(activity.lifecycleScope.coroutineContext + kotlinx.coroutines.Dispatchers.Main).let { scope ->
                // Move ImageHelper operations to IO thread
                CoroutineScope(activity.lifecycleScope.coroutineContext + kotlinx.coroutines.Dispatchers.IO).launch {
                    ImageHelper.createThumbnailWithExif(activity, uri, uri)

                    val originalUri = uri.toString()
                    val thumbFilePath = ImageHelper.getThumbnailPath(originalUri)

                    val base64 = ImageHelper.getBytes(activity, thumbFilePath)
                    val base64Data = android.util.Base64.encodeToString(base64, android.util.Base64.DEFAULT)

                    val replyAction = CaptureReply()
                    replyAction.requestId = id
                    replyAction.base64Data = base64Data
                    replyAction.setFileAndSuccess(uri.toString(), true)

                    // Switch back to main thread for the callback
                    scope.launch {
                        jsPluginRegister.call("CaptureReplyAction", replyAction)
                    }
                }
            }
        } else {
            // A null uri, including Uri.EMPTY mapped by onCameraResult, gives a cancelled reply.
            val replyAction = CaptureReply()
            replyAction.cancelled = true
            jsPluginRegister.call("CaptureReplyAction", replyAction)
        }
        busy.set(false)
    }

    /**
     * Runs runDecimation as a JobManager job named "Decimation" instead of inline, so the reply is
     * sent from that job.
     */
    private fun submitDecimation(uri: Uri?, decimate: Boolean, success: Boolean) {
        JobManager.submit({
            runDecimation(uri, decimate, this, success)
        }, "Decimation", null)
    }
}
