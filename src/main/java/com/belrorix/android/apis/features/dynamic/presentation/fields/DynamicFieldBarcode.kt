/*
 * Backs a form field whose value comes from a barcode scan: doAction starts a scanner intent
 * through the shared result launcher and returns one LiveData that the scan callback later fills
 * with success, invalid or error. A scanned value is written to the record's value and to its
 * observable fieldValue, then compared with another field named by the record's compare setting.
 * That comparison drives a view switcher in the extras area, which initExtras must inflate before
 * showValidation looks it up. A failed match also opens a dialog whose scan-again button restarts
 * the same flow.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.utils.resource.Resource

import com.google.zxing.integration.android.IntentIntegrator

import strings.ResourceStrings

class DynamicFieldBarcode(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldController(
    context,
    parent,
    viewLifecycleOwner,
    onFocusLiveData,
    onChangedAction,
    resultLauncher
) {
    /**
     * Shared across scans. doAction returns this same instance each time, so results from later
     * scans, including ones started from the dialog, reach the same observer.
     */
    private val liveData = MutableLiveData<Resource<String>>()

    private fun executeBarcodeScan(view:View) {
        // The integrator only configures and builds the scan intent. Launching goes through
        // resultLauncher so the result returns to onScanActivityResult together with the view that
        // started the scan.
        val barcodeScanner: IntentIntegrator = IntentIntegrator.forSupportFragment(resultLauncher.fragment as Fragment)
        barcodeScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        barcodeScanner.setBeepEnabled(true)
        barcodeScanner.setOrientationLocked(true)
        resultLauncher.launch(
            {activityResult -> onScanActivityResult(activityResult, view)},
            barcodeScanner.createScanIntent()
        )
    }

    // Compares the scanned value with the field it must match; null when no comparison is configured
    private fun isScanValid():Boolean? {
        fieldRecord.controlToCompareTo?.let{
            val fieldAtCompareTo = resultLauncher.getFieldRecord(it.compareToId)

            fieldAtCompareTo?.let{
                // The value to compare depends on the other field's type: a label compares by its
                // title, a text box by its value, and any other type by its current fieldValue.
                // For example, a label titled "A1" matches only a scan of exactly "A1".
                val compareToValue = when(it.fieldType){
                    FieldRecord.FieldType.Label ->
                        it.title
                    FieldRecord.FieldType.TextBox ->
                        it.value
                    else -> {
                        it.fieldValue.value
                    }
                }
                // This is plain equality, so case and whitespace count. Null is returned only when
                // no comparison is configured or the referenced field is not found.
                return compareToValue == fieldRecord.value
            }
        }
        return null
    }

    private fun onScanActivityResult(activityResult: ActivityResult, view:View) {
        // A cancelled scan on a mandatory field emits an empty success, which marks the field
        // mandatory; a cancel on an optional field changes nothing. Any other result goes
        // through parsing.
        if(activityResult.resultCode == Activity.RESULT_CANCELED && isMandatory()){
            liveData.value = Resource.success("")
        } else if (activityResult.resultCode != Activity.RESULT_CANCELED) {
            // When the parsed result or its contents is null, the else branch below emits a
            // scanFailed error with an empty value.
            val scanResult = IntentIntegrator.parseActivityResult(activityResult.resultCode, activityResult.data)
            val result = scanResult?.contents
            if (result != null) {
                // This is set before validation because isScanValid reads fieldRecord.value.
                fieldRecord.value = result
                fieldRecord.fieldValue.value = result

                val isValid = isScanValid()

                isValid?.let{
                    // showValidation runs only when a comparison exists. Without one, the extras
                    // area keeps whatever visibility it had.
                    showValidation(it, view)
                    if(!it){
                        showInvalidDialog(view)
                    }
                    // The invalid result still carries the scanned text, so the caller keeps the
                    // value along with the message.
                    liveData.value =
                        when(it){
                            true -> Resource.success(result)
                            else -> Resource.invalid(getStr(R.string.scanNotValid), result)
                        }
                } ?: apply {
                    liveData.value = Resource.success(result)
                }
            } else {
                liveData.value = Resource.error(ResourceStrings.getString(context, R.string.scanFailed), "")
            }
        }
    }

    private fun showInvalidDialog(view:View) {
        val factory = LayoutInflater.from(context)
        val editTextEntryView: View = factory.inflate(R.layout.dynamic_field_scan_barcode, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(context)
            .setView(editTextEntryView)
            .create()
        // Clearing the window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        editTextEntryView.findViewById<ImageView>(R.id.scanCloseImageView)
            .setOnClickListener {
                alertDialog.dismiss()
            }
        editTextEntryView.findViewById<ImageView>(R.id.scanXCloseImageView)
            .setOnClickListener {
                alertDialog.dismiss()
            }

        editTextEntryView.findViewById<Button>(R.id.cancelScanButton)
            .setOnClickListener {
                alertDialog.dismiss()
            }
        editTextEntryView.findViewById<View>(R.id.scanAgainButton)
            .setOnClickListener {
                // The dialog is dismissed before rescanning so it does not stay over the scanner.
                // The new scan reports into the same liveData.
                alertDialog.dismiss()
                executeBarcodeScan(view)
            }

        alertDialog.show()
    }

    private fun showValidation(isValid:Boolean?, view: View) {
        val extrasContainerLayout = view.findViewById<LinearLayout>(R.id.extrasContainerLayout)
        // Any non-null result shows the container and null hides it. Child 0 of the switcher is
        // displayed for a match, and child 1 for a mismatch or null.
        extrasContainerLayout.visibility = isValid?.let { View.VISIBLE } ?: View.GONE
        val viewSwitcher = extrasContainerLayout.findViewById<ViewSwitcher>(R.id.dynamicFieldBarcodeViewSwitcher)
        viewSwitcher.displayedChild =
            when(isValid){
                true -> 0
                else -> 1
            }
    }

    /**
     * The returned LiveData has no new value yet. It is filled when the scan activity returns.
     */
    override fun doAction(it: View): LiveData<Resource<String>> {
        executeBarcodeScan(it)
        return liveData
    }

    override val actionLabel: String
        get() = ResourceStrings.getString(context, R.string.scanBarcode)

    override val clearLabel: String
        get() = ResourceStrings.getString(context, R.string.clearBarcode)

    override val imageResource: Int
        get() = R.drawable.ic_barcode

    override fun initExtras(it: View) {
        it.findViewById<LinearLayout>(R.id.extrasContainerLayout)
            .addView(LayoutInflater.from(context).inflate(R.layout.dynamic_field_barcode_validation, null))
    }

    override fun onPostClear(view: View) {
        // After a clear, the validation area stays hidden until a scan with a comparison, or a
        // focus recheck, shows it again.
        view.findViewById<LinearLayout>(R.id.extrasContainerLayout).visibility = View.GONE
    }

    override fun onTryAgain(view: View): LiveData<Resource<String>> {
        // Unlike a scan, a retry builds a fresh LiveData whose value is already set. It
        // re-validates the stored value without rescanning and reports a null value as an empty
        // string.
        val liveData = MutableLiveData<Resource<String>>()

        val isScanValid = isScanValid()

        isScanValid?.let{
            liveData.value =
                when(it){
                    true -> Resource.success(fieldRecord.value ?: "")
                    else -> Resource.invalid(getStr(R.string.scanNotValid), fieldRecord.value ?: "")
                }
        } ?: apply {
            liveData.value = Resource.success(fieldRecord.value ?: "")
        }
        return liveData
    }

    override fun postInit(view:View) {
        // This restores the validation display when a value is already stored as the view is
        // built. With no stored value, this step is skipped.
        if(!TextUtils.isEmpty(fieldRecord.value)){
            showValidation(isScanValid(), view)
        }

        // Re-check the match whenever another field gets the focus, as its value may have changed
        onFocusLiveData.observe(viewLifecycleOwner){
            if(it.id != fieldRecord.id){
                // showValidation receives null when no comparison applies, which hides the extras
                // area.
                showValidation(isScanValid(), view)
            }
        }
    }
}
