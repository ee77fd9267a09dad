/*
 * A signature form field that captures a handwritten signature in a dialog, uploads it, and shows
 * the saved result as an image. onUpdateContent switches between the base controller's empty-field
 * layout and an image preview. The preview is loaded by Glide from fieldRecord.value or, if that
 * is empty, from the Base64 data in fieldRecord.fieldValue.value. doAction opens a SignaturePad
 * dialog and returns a LiveData that receives the upload result only after the user confirms.
 * onTryAgain uploads the stored signature string again, or emits an error if there is none.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.github.gcacace.signaturepad.views.SignaturePad
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.SignatureHelper
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import strings.ResourceStrings

class DynamicFieldSignature(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldController(
    context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher
) {

    override val imageResource: Int
        get() = R.drawable.ic_signature

    override fun onUpdateContent(view: View, status: Status) {
        val dynamicFieldContainer: LinearLayout =
            view.findViewById(R.id.dynamicFieldContainer)
        val signatureContainer: LinearLayout =
            view.findViewById(R.id.signatureContainer)
        val signatureImageView: ImageView = view.findViewById(R.id.signatureImageView)
        // The preview is skipped only when both sources are empty. For example, value "" and
        // fieldValue.value null fall through to the base content, while a non-empty value in
        // either one shows the signature container.
        if (TextUtils.isEmpty(fieldRecord.value) && TextUtils.isEmpty(fieldRecord.fieldValue.value)) {
            super.onUpdateContent(view, status)
            signatureContainer.visibility = View.GONE
            dynamicFieldContainer.visibility = View.VISIBLE
        } else {
            dynamicFieldContainer.visibility = View.GONE
            signatureContainer.visibility = View.VISIBLE
            // This spinner is Glide's placeholder while the image loads. The colour, stroke width
            // of 5 and radius of 30 are set before start() so it animates as soon as it is
            // attached.
            val circularProgressDrawable =
                CircularProgressDrawable(context).apply {
                    this.setColorSchemeColors(context.getColor(R.color.tealish))
                    this.strokeWidth = 5f
                    this.centerRadius = 30f
                    this.start()
                }
            // Prefer the stored value; otherwise decode the Base64 signature data
            Glide.with(context)
                .load(
                    if (TextUtils.isEmpty(fieldRecord.value)) {
                        // Base64.DEFAULT decoding produces raw image bytes, which Glide decodes
                        // into the ImageView.
                        Base64.decode(fieldRecord.fieldValue.value, Base64.DEFAULT)
                    } else {
                        // The stored value is passed to Glide as a string model.
                        fieldRecord.value
                    }
                )
                .placeholder(circularProgressDrawable)
                .into(signatureImageView)
        }
    }

    /**
     * The returned LiveData stays empty until the create button completes an upload. The cancel
     * and close paths report through handleResult instead and never post to it.
     */
    override fun doAction(it: View): LiveData<Resource<String>> {
        setStatus(Status.None)
        val result = MutableLiveData<Resource<String>>()
        // Inflated with a null parent because the dialog supplies the window that hosts the
        // layout.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dynamic_field_signature, null)
        val alertDialog = AlertDialog.Builder(context)
            .setView(contentView)
            .create().apply {
                // A cancel by back press or an outside touch on a mandatory field reports an empty
                // success, addressed to the controller's own view.
                setOnCancelListener {
                    if (isMandatory()) handleResult(this@DynamicFieldSignature.view, Resource.success(""))
                }
                // Clears the default dialog window background so only the inflated layout is drawn
                // behind the content.
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        contentView.findViewById<ImageView>(R.id.signatureCloseImageView).setOnClickListener {
            // dismiss() does not fire the OnCancelListener, so the mandatory empty result has to
            // be reported here explicitly.
            alertDialog.dismiss()
            if (isMandatory()) handleResult(view, Resource.success(""))
        }

        val signaturePad: SignaturePad = contentView.findViewById(R.id.signaturePad)
        val createSignatureTextView: TextView =
            contentView.findViewById<TextView>(R.id.createSignatureTextView).apply {
                setOnClickListener {
                    alertDialog.dismiss()
                    this@DynamicFieldSignature.setStatus(Status.Progress)
                    // Reads the pad's bitmap with a transparent background on the main thread,
                    // before the dialog's views are left behind and the upload moves off-thread.
                    val bitmap = signaturePad.transparentSignatureBitmap
                    // The context carries the lifecycle scope's Job, so this coroutine becomes its
                    // child and is cancelled with the view lifecycle. postValue is used because
                    // the code runs on the IO dispatcher.
                    GlobalScope.launch(this@DynamicFieldSignature.viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO) {
                        result.postValue(SignatureHelper.uploadBase64Api(this@DynamicFieldSignature.context, bitmap))
                    }
                }
            }

        val clearSignatureTextView: TextView =
            contentView.findViewById<TextView>(R.id.clearSignatureTextView).apply {
                setOnClickListener {
                    // Clearing the pad fires onClear below, which disables both buttons again.
                    signaturePad.clear()
                }
            }

        // The create and clear buttons are enabled as soon as a stroke begins and disabled when
        // the pad is emptied, so an empty pad cannot be submitted.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                createSignatureTextView.isEnabled = true
                clearSignatureTextView.isEnabled = true
            }

            override fun onSigned() {
                createSignatureTextView.isEnabled = true
                clearSignatureTextView.isEnabled = true
            }

            override fun onClear() {
                createSignatureTextView.isEnabled = false
                clearSignatureTextView.isEnabled = false
            }

        })

        // Shows the dialog and returns at once; observers receive a value only after the
        // asynchronous upload posts it.
        alertDialog.show()
        return result
    }

    /**
     * Retries the upload from the string held in fieldValue.value. If that is null, it emits an
     * error carrying the fieldHasNoData message and an empty data string.
     */
    override fun onTryAgain(it: View): LiveData<Resource<String>> =
        liveData(viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO) {
            fieldRecord.fieldValue.value?.let {
                emit(SignatureHelper.uploadBase64Api(context, it))
            } ?: run {
                emit(
                    Resource.error(
                        ResourceStrings.getString(
                            context,
                            R.string.fieldHasNoData
                        ),
                        ""
                    )
                )
            }
        }

    /**
     * Button text for starting a signature, resolved through ResourceStrings on each read.
     */
    override val actionLabel: String
        get() = ResourceStrings.getString(
            context,
            R.string.setSignature
        )

    /**
     * Button text for removing the signature.
     */
    override val clearLabel: String
        get() = ResourceStrings.getString(
            context,
            R.string.clearSignature
        )

}
