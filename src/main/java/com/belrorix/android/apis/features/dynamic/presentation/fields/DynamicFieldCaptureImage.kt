/*
 * Renders a form field that captures a photo from the camera or the gallery, shows a downsampled
 * preview that the user can rotate, and lets them change, clear or re-upload it. bind restores
 * status colours, wires listeners and calls initContent, which chooses between the empty source
 * buttons and a preview loaded through Glide. A camera or gallery pick passes through
 * resultLauncher into onImageActivityResult. That method stores the local URI, builds an
 * EXIF-corrected preview and starts the upload through ImageHelper, whose outcome returns via
 * onStatus. State is shared through fieldRecord.extras (IS_CAMERA_SOURCE, LOCAL_IMAGE_URI) and
 * through imageBitmap with its ownership flag.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.ImageHelper
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.PermissionsHelper
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import strings.ResourceStrings

/**
 * Image field built on AbstractDynamicFieldView; it uses the base's fieldRecord, status views and
 * launcher, and adds its own preview and rotate handling.
 */
class DynamicFieldCaptureImage(context: Context, parent: ViewGroup,
                               viewLifecycleOwner: LifecycleOwner,
                               onFocusLiveData: MutableLiveData<FieldRecord>,
                               onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
                               resultLauncher: DynamicFormActivityResultLauncher) :
    AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {

    companion object {
        const val LOG_TAG = "DFCaptureImage"
        /**
         * Extras key holding "true" or "false"; it is set just before a launch and read back when
         * the result arrives.
         */
        const val IS_CAMERA_SOURCE = "isCameraSource"
        /**
         * Extras key for the local copy of the chosen image; it decides whether initContent and
         * the retry link use the local file or the remote value.
         */
        const val LOCAL_IMAGE_URI = "localImageUri"
    }

    /**
     * Camera and media permission checks run through this helper before any launch.
     */
    private val permissionsHelper = PermissionsHelper(context, resultLauncher, this)

    /**
     * initViews runs while the property is initialised, so the base's clearView, mandatoryView and
     * statusView must exist before this subclass initialiser runs.
     */
    override val view: View = LayoutInflater.from(context).inflate(R.layout.dynamic_field_image, parent, false).apply { initViews(this) }
    /**
     * Preview bitmap that the rotate buttons act on: either Glide's loaded resource or a bitmap
     * decoded or rotated here.
     */
    private var imageBitmap: Bitmap? = null
    /**
     * True when imageBitmap was decoded or created here rather than handed over by the image loader.
     */
    private var isImageBitmapOwned = false

    /**
     * Makes the "change image" link open the camera/gallery choice dialog.
     */
    private fun chanceActionInit(view: View) {
        view.findViewById<TextView>(R.id.dynamicFieldChangeImageTextView).apply {
            setOnClickListener { showChangeDialog(view) }
        }
    }

    /**
     * Tapping clear only moves focus and asks for confirmation; the record is wiped later, in
     * handleClear, if the user confirms.
     */
    private fun clearActionInit(view: View) {
        clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView).apply {
            setOnClickListener {
                onFocusLiveData.value = fieldRecord
                showClearDialog(view)
            }
        }
    }

    /**
     * Deletes the local files before the key is removed, because the stored URI is what locates
     * them. It then empties both value fields, shows progress and sends the emptied record through
     * resultLauncher so the change is reported.
     */
    private fun handleClear(view: View) {
        ImageHelper.deleteFiles(fieldRecord.extras.get(LOCAL_IMAGE_URI) as String?)

        fieldRecord.extras.remove(LOCAL_IMAGE_URI)
        fieldRecord.value = ""
        fieldRecord.fieldValue.value = ""

        Status.Progress.apply {
            updateContent(view, this)
            setStatus(this)
        }

        resultLauncher.invoke(fieldRecord, onChangedAction)
    }

    /**
     * Every focus emission is compared by id, so only the focused field's camera and gallery
     * buttons become activated and every other field's buttons are reset.
     */
    private fun handleFocusLiveData(view: View) {
        onFocusLiveData.observe(viewLifecycleOwner) {
            val isActivated = it.id == fieldRecord.id

            val dynamicFieldCamera = view.findViewById<View>(R.id.dynamicFieldCamera)
            handleInnerViewFocusLiveData(dynamicFieldCamera, isActivated)

            val dynamicFieldGallery = view.findViewById<View>(R.id.dynamicFieldGallery)
            handleInnerViewFocusLiveData(dynamicFieldGallery, isActivated)
        }
    }

    private fun handleInnerViewFocusLiveData(innerView: View, isActivated: Boolean) {
        innerView.isActivated = isActivated
        innerView.findViewById<TextView>(R.id.dynamicFieldValueTextView).isActivated = isActivated
        innerView.findViewById<ImageView>(R.id.dynamicFieldImageView).isActivated = isActivated
    }

    /**
     * Camera and gallery taps claim focus before launching, so the activated styling follows the
     * field being edited.
     */
    private fun handleOnClick(view: View) {
        view.findViewById<LinearLayout>(R.id.dynamicFieldCamera).setOnClickListener({
            onFocusLiveData.value = fieldRecord
            executeCaptureImage(view)
        })
        view.findViewById<LinearLayout>(R.id.dynamicFieldGallery).setOnClickListener({
            onFocusLiveData.value = fieldRecord
            executePickImage(view)
        })
        view.findViewById<ImageView>(R.id.rotateLeftImageView).setOnClickListener({rotateBitmap(view, true)})
        view.findViewById<ImageView>(R.id.rotateRightImageView).setOnClickListener({rotateBitmap(view, false)})
    }

    /**
     * Switches between two states. With no remote value and no local URI, it shows the source
     * buttons and disables clear. Otherwise it shows the preview with a spinner and loads a
     * thumbnail.
     */
    private fun initContent(view: View) {
        val imagePreviewLayout = view.findViewById<LinearLayout>(R.id.dynamicFieldImagePreview)
        val buttonsLayout = view.findViewById<LinearLayout>(R.id.buttonsLayout)
        val changeImageTextView = view.findViewById<TextView>(R.id.dynamicFieldChangeImageTextView)

        // Both must be empty for the empty state; either a server value or a pending local image
        // counts as content.
        if (TextUtils.isEmpty(fieldRecord.value) && TextUtils.isEmpty(fieldRecord.extras.get(LOCAL_IMAGE_URI) as CharSequence?)) {
            buttonsLayout.visibility = View.VISIBLE
            imagePreviewLayout.visibility = View.GONE
            changeImageTextView.visibility = View.GONE
            setClearEnabled(false)
            return
        }

        val addImageFromTextView = view.findViewById<TextView>(R.id.addImageFromTextView)
        buttonsLayout.visibility = View.GONE
        addImageFromTextView.visibility = View.GONE
        imagePreviewLayout.visibility = View.VISIBLE
        changeImageTextView.visibility = View.VISIBLE
        setClearEnabled(true)

        // The spinner is the preview drawable until Glide delivers the bitmap.
        val progressDrawable = CircularProgressDrawable(context)
        progressDrawable.setColorSchemeColors(context.getColor(R.color.tealish))
        progressDrawable.setStrokeWidth(5.0f)
        progressDrawable.setCenterRadius(30.0f)
        progressDrawable.start()

        val imageViewPreview = view.findViewById(R.id.imageViewPreview) as ImageView
        imageViewPreview.setImageDrawable(progressDrawable)

        // A remote value has its query string stripped before the large thumbnail path is built
        val oldImageValue: String? = if (TextUtils.isEmpty(fieldRecord.extras.get(LOCAL_IMAGE_URI) as CharSequence?)) {
            // Example: a value of "photos/a.jpg?sig=1" becomes "photos/a.jpg" before "_large" is
            // applied.
            fieldRecord.value?.let {
                ImageHelper.getThumbnailPath(it.substringBefore('?'), "_large")
            }
        } else {
            (fieldRecord.extras.get(LOCAL_IMAGE_URI) as String?)?.let {
                // When a local URI exists, its thumbnail path takes precedence over the remote
                // value.
                ImageHelper.getThumbnailPath(it)
            }
        }
        Glide.with(imageViewPreview)
            .asBitmap()
            .load(oldImageValue)
            .placeholder(R.drawable.connection_off)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Glide owns this bitmap, so the flag is cleared to keep rotation from
                    // recycling it.
                    isImageBitmapOwned = false
                    imageBitmap = resource
                    imageViewPreview.setImageBitmap(imageBitmap)
                }
            })

        if (!TextUtils.isEmpty(fieldRecord.extras.get(LOCAL_IMAGE_URI) as CharSequence?)) {
            // A pending local image keeps the retry link visible, since the setTryAgain rule shows
            // it whenever LOCAL_IMAGE_URI is set.
            setTryAgain(view, Status.None)
        }
    }

    private fun initFocus(view: View) {
        // Gaining focus on the root view publishes this record, the same as tapping a button.
        view.setOnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                onFocusLiveData.value = fieldRecord
            }
        }
    }

    /**
     * Styles one source button: localized label, bold text at the mediumFontSize dimension in
     * pixels, and an icon tinted with the success colour list.
     */
    private fun initView(view: View, titleResId: Int, imageResId: Int) {
        view.findViewById<TextView>(R.id.dynamicFieldValueTextView).apply {
            this.text = getStr(titleResId)
            this.typeface = Typeface.DEFAULT_BOLD
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.resources.getDimension(R.dimen.mediumFontSize));
        }
        view.findViewById<ImageView>(R.id.dynamicFieldImageView).apply {
            this.setImageResource(imageResId)
            this.imageTintList = this.resources.getColorStateList(R.color.dynamic_field_color_success, null)
        }
    }

    /**
     * Mounts the base class's clear, mandatory and status views into this layout's containers and
     * hides the error spacer.
     */
    private fun initViews(view: View) {
        initView(view.findViewById(R.id.dynamicFieldCamera), R.string.setCamera, R.drawable.ic_camera)
        initView(view.findViewById(R.id.dynamicFieldGallery), R.string.setGallery, R.drawable.ic_gallery)
        view.findViewById<LinearLayout>(R.id.clearContainerLayout).addView(clearView)
        view.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        view.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)
        view.findViewById<View>(R.id.formDynamicErrorSpacerView).visibility = View.GONE
    }

    /**
     * Handles camera and gallery returns alike. A cancel marks the field only when it is
     * mandatory; a cancel on an optional field changes nothing. A RESULT_OK with a data URI stores
     * the image, previews it and uploads it, and any throwable along the way turns into a Fail
     * state.
     */
    private fun onImageActivityResult(activityResult: ActivityResult, view: View) {
        if (activityResult.resultCode == Activity.RESULT_CANCELED && isMandatory()) {
            updateView(view, Status.Mandatory, ResourceStrings.getString(context, R.string.fieldIsMandatory))
        } else if (activityResult.resultCode == Activity.RESULT_OK) {
            activityResult.data?.data?.let {
                try {
                    // Nulling fieldValue makes hasValue report a change while the upload is in
                    // progress.
                    fieldRecord.fieldValue.value = null
                    // A camera URI is used directly; a gallery URI is first copied into a file by
                    // ImageHelper.
                    val uri = if (fieldRecord.extras[IS_CAMERA_SOURCE] == "true") {
                        it
                    } else {
                        ImageHelper.copyGalleryToFile(context, it)
                    }
                    fieldRecord.extras[LOCAL_IMAGE_URI] = uri.toString()
                    // The original URI is passed along so the preview can read EXIF from the
                    // picked source when it differs from the stored copy.
                    setBitmapView(uri, activityResult.data?.data, view)
                    setStatus(Status.Progress)
                    // The preview is shown and status set to Progress before the upload starts;
                    // the result comes back through onStatus.
                    ImageHelper.uploadBase64Api(onChangedAction, resultLauncher, viewLifecycleOwner, fieldRecord, uri, activityResult.data?.data)
                } catch (tr: Throwable) {
                    updateView(view, Status.Fail, getStr(R.string.failedProcessImage))
                }
            }
        }
    }

    // Decodes a downsampled bitmap and applies the EXIF orientation of the original image
    private fun rotateBitmap(uri: Uri?, origUri: Uri?): Bitmap? {
        // A null URI, an unopenable stream or an undecodable image each yield null, and
        // setBitmapView then shows the empty state.
        if (uri == null) {
            return null
        }

        val stream = context.contentResolver.openInputStream(uri)
        if (stream == null) {
            return null
        }
        var bitmap = BitmapFactory.Options().run {
            // BitmapFactory rounds the sample size down to a power of two, so 10 acts as 8: a
            // 4000x3000 photo decodes to 500x375.
            inSampleSize = 10
            BitmapFactory.decodeStream(stream, null, this)
        }
        if (bitmap == null) {
            return null
        }

        var exif: ExifInterface? = null
        // For a gallery copy, EXIF is read from the original content stream. When both URIs match,
        // as for the camera, the URI's path is opened as a file.
        if (origUri != null && origUri != uri) {
            val origStream = context.contentResolver.openInputStream(origUri)
            if (origStream != null) {
                exif = ExifInterface(origStream)
            }
        } else {
            val initUri = uri.path
            if (initUri != null) {
                exif = ExifInterface(initUri)
            }
        }
        // Without EXIF data, the decoded bitmap is returned unrotated.
        if (exif == null) {
            return bitmap
        }

        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        // Only the three pure rotations are corrected; flips, transposes and undefined orientation
        // leave the bitmap as decoded.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                bitmap = ImageHelper.rotateImage(bitmap, 90)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                bitmap = ImageHelper.rotateImage(bitmap, 180)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                bitmap = ImageHelper.rotateImage(bitmap, 270)
            }
        }

        return bitmap
    }

    private fun setBitmapView(uri: Uri?, origUri: Uri?, view: View) {
        // A bitmap is decoded only when origUri is non-null; the clear dialog passes two nulls to
        // force the empty layout.
        var bitmap: Bitmap? = null
        if (origUri != null || uri != null) {
            if (origUri != null) {
                bitmap = rotateBitmap(uri, origUri)
            }
        }
        imageBitmap = bitmap
        // Marked owned even when null; a decoded bitmap belongs to this class, so a later rotation
        // may recycle it.
        isImageBitmapOwned = true

        val imagePreviewLayout = view.findViewById<LinearLayout>(R.id.dynamicFieldImagePreview)
        val buttonsLayout = view.findViewById<LinearLayout>(R.id.buttonsLayout)
        val imageViewPreview = view.findViewById<ImageView>(R.id.imageViewPreview)
        val addImageFromTextView = view.findViewById<TextView>(R.id.addImageFromTextView)
        val changeImageTextView = view.findViewById<TextView>(R.id.dynamicFieldChangeImageTextView)

        // A null bitmap shows the source buttons and hides the preview; a decoded one does the
        // reverse. Clear is enabled to match.
        imagePreviewLayout.visibility = if (bitmap == null) View.GONE else View.VISIBLE
        imageViewPreview.setImageBitmap(imageBitmap)
        buttonsLayout.visibility = if (bitmap == null) View.VISIBLE else View.GONE
        addImageFromTextView.visibility = if (bitmap == null) View.VISIBLE else View.GONE
        changeImageTextView.visibility = if (bitmap == null) View.GONE else View.VISIBLE
        setClearEnabled(bitmap != null)
    }

    /**
     * The retry link is visible on failure, on a non-empty record or with a pending local image.
     * Otherwise it is INVISIBLE, which keeps its space in the layout.
     */
    private fun setTryAgain(view: View, status: Status) {
        val tryAgainTextView = view.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView)
        tryAgainTextView.text = this.getStr(R.string.fieldUploadAgain)
        tryAgainTextView.visibility = if (status == Status.Fail || !fieldRecord.isEmpty() || fieldRecord.extras.get(LOCAL_IMAGE_URI) != null) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        tryAgainTextView.isEnabled = true
        tryAgainTextView.setOnClickListener {
            onFocusLiveData.value = fieldRecord
            setStatus(Status.Progress)

            // Retrying re-uploads the stored local file with the extra flag set to true. With no
            // local file, it resubmits the record through resultLauncher.
            val uri: Uri? = (fieldRecord.extras.get(LOCAL_IMAGE_URI) as String?)?.let { Uri.parse(it) }
            if (uri != null) {
                ImageHelper.uploadBase64Api(onChangedAction, resultLauncher, viewLifecycleOwner, fieldRecord, uri, null, true)
            } else {
                resultLauncher.invoke(fieldRecord, onChangedAction)
            }
        }
    }

    private fun showChangeDialog(view: View) {
        // Shows a dialog offering camera or gallery to replace the current image.
        val changeImageLayout = LayoutInflater.from(context).inflate(R.layout.dynamic_field_change_image, null)

        val builder = AlertDialog.Builder(context).setView(changeImageLayout)
        val changeImageDialog = builder.create()
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        changeImageDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        changeImageLayout.apply {
            this.findViewById<ImageView>(R.id.changeImageCloseImageView).setOnClickListener {
                changeImageDialog.dismiss()
            }

            // Each choice dismisses the dialog first, then claims focus and launches, the same as
            // the main buttons.
            this.findViewById<View>(R.id.changeCameraContainer).setOnClickListener {
                changeImageDialog.dismiss()
                onFocusLiveData.value = fieldRecord
                executeCaptureImage(view)
            }

            this.findViewById<View>(R.id.changeGalleryContainer).setOnClickListener {
                changeImageDialog.dismiss()
                onFocusLiveData.value = fieldRecord
                executePickImage(view)
            }
        }
        changeImageDialog.show()
    }

    /**
     * Confirmation dialog for clearing; only the yes button changes anything.
     */
    private fun showClearDialog(view: View) {
        val clearImageLayout =  LayoutInflater.from(context).inflate(R.layout.dynamic_field_clear_image, null)

        val builder = AlertDialog.Builder(context).setView(clearImageLayout)
        val clearImageDialog = builder.create()
        clearImageDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        clearImageLayout.apply {
            this.findViewById<TextView>(R.id.dynamicFieldClearImageTextView).apply {
                this.text = ResourceStrings.getString(context, R.string.allowClearImage)
            }
            this.findViewById<ImageView>(R.id.clearImageCloseImageView).setOnClickListener {
                clearImageDialog.dismiss()
            }

            this.findViewById<Button>(R.id.noClearImageButton).apply {
                this.text = ResourceStrings.getString(this.context, R.string.noClearImage)
                this.setOnClickListener {
                    clearImageDialog.dismiss()
                }
            }

            this.findViewById<Button>(R.id.yesClearImageButton).apply {
                this.text = ResourceStrings.getString(this.context, R.string.yesClearImage)
                this.setOnClickListener {
                    clearImageDialog.dismiss()
                    // The preview is reset to the empty layout before handleClear deletes files
                    // and reports the empty value.
                    setBitmapView(null, null, view)
                    handleClear(view)
                }
            }
        }
        clearImageDialog.show()
    }

    /**
     * Does nothing when the error container is absent. It shows the message only for Mandatory and
     * Fail, otherwise the container is INVISIBLE even though its text is still set, and it
     * refreshes the retry link for the same status.
     */
    private fun showError(view: View, status: Status, errorMessage: String) {
        view.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)?.let { dynamicFieldErrorLayout ->
            dynamicFieldErrorLayout.visibility = if (status == Status.Mandatory || status == Status.Fail) View.VISIBLE else View.INVISIBLE
            dynamicFieldErrorLayout.findViewById<TextView>(R.id.dynamicFieldErrorTextView).text = errorMessage
            setTryAgain(view, status)
        }
    }

    /**
     * Clear is enabled only while fieldValue holds a non-empty value, and both source buttons are
     * recoloured for the status.
     */
    private fun updateContent(view: View, status: Status) {
        setClearEnabled(!fieldRecord.fieldValue.value.isNullOrEmpty())
        setClearText(this.getClearLabel())

        view.findViewById<View>(R.id.dynamicFieldCamera).let {
            this.onUpdateContent(it, status)
        }

        view.findViewById<View>(R.id.dynamicFieldGallery).let {
            this.onUpdateContent(it, status)
        }
    }

    /**
     * Status is recorded first, then colours, then the error text and retry link.
     */
    private fun updateView(view: View, status: Status, errorMessage: String) {
        setStatus(status)
        updateContent(view, status)
        showError(view, status, errorMessage)
    }

    override fun bind() {
        // Aligns the value's id with the record id before any listener fires.
        fieldRecord.fieldValue.id = fieldRecord.id

        val dynamicFieldTitleLayout = view.findViewById<TextView>(R.id.dynamicFieldTitleTextView)
        if (!TextUtils.isEmpty(fieldRecord.title)) {
            dynamicFieldTitleLayout.text = fieldRecord.title
            dynamicFieldTitleLayout.visibility = View.VISIBLE
        } else {
            dynamicFieldTitleLayout.visibility = View.GONE
        }

        try {
            // lastStatus restores the colours of an earlier fail or mandatory state when the view
            // is rebound.
            updateContent(view, fieldRecord.lastStatus ?: Status.None)
            clearActionInit(view)
            chanceActionInit(view)
            handleFocusLiveData(view)
            handleOnClick(view)
            initFocus(view)
            // initContent runs last, after listeners exist; any throwable is only printed, so the
            // steps after a failing one are skipped.
            initContent(view)
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
    }

    /**
     * Does nothing when the camera permission check fails.
     */
    @SuppressLint("MissingPermission")
    internal fun executeCaptureImage(view: View) {
        if (permissionsHelper.hasCameraPermissions(view)) {
            // Set before launching so onImageActivityResult uses the returned URI without copying
            // it.
            fieldRecord.extras.put(IS_CAMERA_SOURCE, "true")
            resultLauncher.openCamera(object : DynamicFormActivityResultLauncher.Callback {
                override val key: String = "savedUri"

                // Wraps the returned URI in a synthetic RESULT_OK result so camera and gallery
                // share one handler.
                override fun onReturn(uri: Uri) {
                    val intent = Intent()
                    intent.data = uri
                    this@DynamicFieldCaptureImage.onImageActivityResult(ActivityResult(Activity.RESULT_OK, intent), view)
                }
            })
        }
    }

    /**
     * Opens the system picker on external images; if no app can handle ACTION_PICK, a toast is
     * shown instead of crashing.
     */
    internal fun executePickImage(view: View) {
        if (permissionsHelper.hasMediaPermissions(view)) {
            fieldRecord.extras.put(IS_CAMERA_SOURCE, "false")
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            try {
                resultLauncher.launch({activityResult -> this@DynamicFieldCaptureImage.onImageActivityResult(activityResult, view)}, intent)
            } catch (nae: ActivityNotFoundException) {
                Toast.makeText(context, ResourceStrings.getString(context, R.string.noPhotosGalleryInstalled), Toast.LENGTH_LONG).show()
            }
        }
    }

    fun getClearLabel(): String {
        return getStr(R.string.clearImage)
    }

    /**
     * Reports a change whenever the two values differ. For example, after a pick, value "" and
     * fieldValue null give true.
     */
    override fun hasValue(): Boolean {
        return fieldRecord.value != fieldRecord.fieldValue.value
    }

    /**
     * Mandatory shows the mandatory message and Progress only recolours. Every other status
     * reloads the content and sets the upload-failed text, which is visible only when that status
     * is Fail.
     */
    override fun onStatus(status: Status) {
        when(status) {
            Status.Mandatory -> {
                updateView(view, Status.Mandatory, ResourceStrings.getString(context, R.string.fieldIsMandatory))
            }
            Status.Progress -> {
                Status.Progress.apply {
                    updateContent(view, this)
                    setStatus(this)
                }
            }
            else -> {
                initContent(view)
                updateView(view, status, ResourceStrings.getString(context, R.string.fieldUploadFailed))
            }
        }
    }

    /**
     * Fail and Mandatory switch the icon, text and background to the fail resources; every other
     * status uses the success resources.
     */
    fun onUpdateContent(view: View, status: Status) {
        when(status) {
            Status.Fail, Status.Mandatory -> {
                view.findViewById<ImageView>(R.id.dynamicFieldImageView) .apply {
                    imageTintList = resources.getColorStateList(R.color.dynamic_field_color_always_fail, null)
                }
                view.findViewById<TextView>(R.id.dynamicFieldValueTextView) .apply {
                    setTextColor(resources.getColorStateList(R.color.dynamic_field_color_always_fail, null))
                }
                view.setBackgroundResource(R.drawable.dynamic_field_background_always_fail)
            }
            else -> {
                view.findViewById<ImageView>(R.id.dynamicFieldImageView) .apply {
                    imageTintList = resources.getColorStateList(R.color.dynamic_field_color_always_success, null)
                }
                view.findViewById<TextView>(R.id.dynamicFieldValueTextView) .apply {
                    setTextColor(resources.getColorStateList(R.color.dynamic_field_color_always_success, null))
                }
                view.setBackgroundResource(R.drawable.dynamic_field_background_always_success)
            }
        }
    }

    /**
     * Turns the preview by 90 degrees per tap, counter-clockwise for left. The old bitmap is
     * recycled once the rotated copy exists, unless the image loader owns it. Does nothing when no
     * preview is loaded.
     */
    private fun rotateBitmap(view: View, isLeft: Boolean) {
        if (imageBitmap != null) {
            val matrix = Matrix()
            matrix.postRotate(if (isLeft) -90f else 90f)
            // The filtered copy swaps the dimensions, so a 500x375 preview becomes 375x500.
            val rotatedBitmap = Bitmap.createBitmap(imageBitmap!!, 0, 0, imageBitmap!!.width, imageBitmap!!.height, matrix, true)
            if (isImageBitmapOwned) {
                imageBitmap!!.recycle()
            }
            imageBitmap = rotatedBitmap
            // The rotated copy was created here, so the next tap may recycle it.
            isImageBitmapOwned = true

            view.findViewById<ImageView>(R.id.imageViewPreview) .apply {
                setImageBitmap(imageBitmap)
            }
        }
    }
}
