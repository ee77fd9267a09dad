/*
 * Shows a single-choice dynamic form field as a tappable row that opens a selection fragment and
 * displays the chosen value. The constructor inflates the layout and places the inherited
 * mandatory, status and clear views into it, and bind then wires everything else. A shared
 * onFocusLiveData marks which field is active. Selecting, clearing and retrying each set Progress,
 * call onChangedAction and pass every status it emits to handlerStatus, which restyles the row and
 * updates the error area through showError. updateClear keeps the clear control enabled only while
 * the value is non-empty.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.SingleSelectFragmentDialog
import strings.ResourceStrings
import ui.units.ActivityHelper

class DynamicFieldDropdown(context: Context,
                           parent: ViewGroup,
                           viewLifecycleOwner: LifecycleOwner,
                           onFocusLiveData: MutableLiveData<FieldRecord>,
                           onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
                           resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {
    /**
     * Root of the inflated layout, returned as view; every findViewById in this class searches it.
     */
    val spinnerContainerView: View

    init {
        // Inflated with attachToRoot false, so parent only supplies layout params and the view is
        // not added to it here.
        spinnerContainerView = LayoutInflater.from(context).inflate(R.layout.dynamic_field_dropdown, parent, false)

        spinnerContainerView.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        spinnerContainerView.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)
        spinnerContainerView.findViewById<LinearLayout>(R.id.clearContainerLayout).addView(clearView)
    }

    /**
     * Sets up the clear control and its click handler, which resets the selection and reports the
     * change. The same clearView is returned, but bind ignores the result.
     */
    private fun clearActionInit(autoCompleteTextView: TextView, showPopupImageView: ImageView, linearLayout: LinearLayout): View {
        val clearContainer = clearView
        val clearTextView: TextView = clearContainer.findViewById(R.id.dynamicFieldClearTextView)
        clearTextView.setTextColor(clearTextView.context.resources.getColorStateList(R.color.dropdown_clear_tint, null))
        clearTextView.isEnabled = !TextUtils.isEmpty(fieldRecord.value)
        clearTextView.setOnClickListener {
            // Publishing this record makes every field observing onFocusLiveData deactivate except
            // this one.
            onFocusLiveData.value = fieldRecord

            // The "-1" written here is the same marker bind writes when the value is not found
            // among the field's values.
            fieldRecord.selectedValues = "-1"
            fieldRecord.fieldValue.selectedValues = "-1"
            fieldRecord.value = ""
            fieldRecord.fieldValue.value = ""
            autoCompleteTextView.setText("")
            clearTextView.isEnabled = false
            updateClear()
            if (isMandatory()) {
                // handlerStatus calls setStatus again with Mandatory, so Mandatory is the final
                // status. A mandatory field is not reported through onChangedAction when cleared.
                setStatus(Status.Fail)
                handlerStatus(Status.Mandatory, autoCompleteTextView, showPopupImageView, linearLayout)
            } else {
                setStatus(Status.Progress)
                // Each click adds a new observer to the returned LiveData, bound to
                // viewLifecycleOwner.
                onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status: Status ->
                    handlerStatus(status, autoCompleteTextView, showPopupImageView, linearLayout)
                }
            }
        }

        return clearContainer
    }

    // Index of the current value among the field's values, -1 if absent, null without value or values
    private fun getSelectedIndex(): Int? {
        val value = fieldRecord.value
        if (value != null) {
            fieldRecord.values?.let {
                for (i in it.indices) {
                    if (it[i].value == value) {
                        return i
                    }
                }
                return -1
            }
        }
        return null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind() {
        val dynamicFieldTextView: TextView = spinnerContainerView.findViewById(R.id.dynamicFieldTextView)
        // Starts empty and is filled below only when the current value is found among the values.
        dynamicFieldTextView.text = ""
        val dynamicFieldLinearLayout: LinearLayout = spinnerContainerView.findViewById(R.id.dynamicFieldLinearLayout)
        dynamicFieldTextView.setTextColor(context.resources.getColorStateList(R.color.dynamic_field_color_success, null))
        val showPopupImageView: ImageView = spinnerContainerView.findViewById(R.id.showPopupImageView)
        showPopupImageView.imageTintList = context.resources.getColorStateList(R.color.dynamic_field_color_success, null)
        val dynamicFieldSpinnerTitle: TextView = spinnerContainerView.findViewById(R.id.dynamicFieldSpinnerTitle)
        dynamicFieldSpinnerTitle.text = fieldRecord.title ?: ""

        // Every field that shares onFocusLiveData gets each focused record, and only the one with
        // a matching id turns activated.
        onFocusLiveData.observe(viewLifecycleOwner) { fieldRecord ->
            val acitvated = fieldRecord.id == this.fieldRecord.id
            dynamicFieldTextView.isActivated = acitvated
            dynamicFieldLinearLayout.isActivated = acitvated
            showPopupImageView.isActivated = acitvated
        }

        dynamicFieldTextView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                onFocusLiveData.value = fieldRecord
            }
        }

        // Copies the record into fieldValue first, so both hold the same value before the index
        // lookup may overwrite selectedValues.
        fieldRecord.fieldValue.value = fieldRecord.value
        fieldRecord.fieldValue.selectedValues = fieldRecord.selectedValues

        // If "B" is at index 1, the text shows "B" and both selectedValues become "1". If the
        // value is absent, the text stays empty and both become "-1". If the lookup returns null,
        // selectedValues keeps what was copied above.
        getSelectedIndex()?.let {
            if (it > -1)
                dynamicFieldTextView.text = fieldRecord.value

            fieldRecord.selectedValues = "$it"
            fieldRecord.fieldValue.selectedValues = "$it"
        }

        clearActionInit(dynamicFieldTextView, showPopupImageView, dynamicFieldLinearLayout)

        // Built once per bind and reused for every tap on the row. It shares this fieldRecord, so
        // the callbacks read the selection from it.
        val singleSelectFragmentDialog = SingleSelectFragmentDialog(
            context,
            fieldRecord,
            object : SingleSelectFragmentDialog.Callback {
                // Only mandatory fields get the Mandatory styling and message when the dialog is
                // left.
                private fun onExit() {
                    if (isMandatory()) {
                        setStatus(Status.Fail)
                        handlerStatus(Status.Mandatory, dynamicFieldTextView, showPopupImageView, dynamicFieldLinearLayout)
                    }
                }
                override fun onItemSelected() {
                    dynamicFieldTextView.text = fieldRecord.value
                    ActivityHelper.hideKeyboard(resultLauncher.activity)
                    // Pops the back-stack entry added by the row click, which closes the selection
                    // fragment.
                    resultLauncher.supportFragmentManager?.popBackStack()
                    setStatus(Status.Progress)
                    updateClear()
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status: Status ->
                        handlerStatus(status, dynamicFieldTextView, showPopupImageView, dynamicFieldLinearLayout)
                    }
                }

                override fun onNothingSelected() {
                    resultLauncher.supportFragmentManager?.popBackStack()
                    ActivityHelper.hideKeyboard(resultLauncher.activity)
                    onExit()
                }

                // Unlike onNothingSelected, this does not pop the back stack.
                override fun onClose() {
                    ActivityHelper.hideKeyboard(resultLauncher.activity)
                    onExit()
                }
            }
        )
        // Tapping the row activates it at once, before the focus observer runs, and then swaps the
        // dialog into mainContentContainer.
        dynamicFieldLinearLayout.setOnClickListener {
            onFocusLiveData.value = fieldRecord
            dynamicFieldTextView.isActivated = true
            dynamicFieldLinearLayout.isActivated = true
            showPopupImageView.isActivated = true

            // With no fragment manager nothing opens, but the row still becomes focused.
            resultLauncher.supportFragmentManager?.let {
                it.beginTransaction()
                    ?.replace(
                        R.id.mainContentContainer,
                        singleSelectFragmentDialog,
                        SingleSelectFragmentDialog::class.java.simpleName
                    )
                    ?.addToBackStack(SingleSelectFragmentDialog::class.java.simpleName)
                    ?.commit()
            }
        }
    }

    /**
     * Applies a status to the given views. It is called with the views captured in bind, the clear
     * handler or the retry handler.
     */
    fun handlerStatus(status: Status,
                      autoCompleteTextView: TextView,
                      showPopupImageView: ImageView,
                      linearLayout: LinearLayout
    ) {
        setStatus(status)
        when(status) {
            // Fail and Mandatory share the failure colours. Progress, Success and any other status
            // use the success style.
            Status.Fail, Status.Mandatory -> {
                autoCompleteTextView.setTextColor(context.resources.getColorStateList(R.color.dynamic_field_color_fail, null))
                linearLayout.setBackgroundResource(R.drawable.dynamic_field_background_fail)
            }
            else -> {
                autoCompleteTextView.setTextColor(context.resources.getColorStateList(R.color.dynamic_field_color_success, null))
                linearLayout.setBackgroundResource(R.drawable.dynamic_field_background_success)
            }
        }
        // The icon is tealish only for Success, so Progress also shows light_red here.
        showPopupImageView.imageTintList = context.resources.getColorStateList(if (status == Status.Success) R.color.tealish else R.color.light_red, null)
        autoCompleteTextView.isActivated = true
        linearLayout.isActivated = true
        showPopupImageView.isActivated = true
        // Mandatory gets the mandatory message and every other status gets the upload-failed text,
        // but the container is visible only for Fail and Mandatory.
        showError(autoCompleteTextView, showPopupImageView, linearLayout, status, ResourceStrings.getString(context, if (status == Status.Mandatory) R.string.fieldIsMandatory else R.string.fieldUploadFailed))
    }

    private fun showError(
        autoCompleteTextView: TextView,
        showPopupImageView: ImageView,
        linearLayout: LinearLayout,
        status: Status,
        text: String
    ) {
        // The nullable lookup makes this do nothing when the layout has no error container.
        spinnerContainerView.findViewById<LinearLayout?>(R.id.dynamicFieldErrorContainer)?.let { dynamicFieldErrorContainer ->
                dynamicFieldErrorContainer.isVisible = status == Status.Fail || status == Status.Mandatory
                dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldErrorTextView).text = text
                dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView).apply {
                // isInvisible keeps the retry link's space, so the error row keeps its layout
                // while the mandatory message is shown.
                isInvisible = status == Status.Mandatory
                this.text = ResourceStrings.getString(context, R.string.fieldUploadAgain)
                // Retry re-sends the current record unchanged and adds another observer for the
                // new result.
                setOnClickListener {
                    onFocusLiveData.value = fieldRecord
                    setStatus(Status.Progress)
                    updateClear()
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status: Status ->
                        handlerStatus(status, autoCompleteTextView, showPopupImageView, linearLayout)
                    }
                }
            }
        }
    }

    override val view: View
        get() = spinnerContainerView

    /**
     * Both null and an empty value count as having no value.
     */
    override fun hasValue(): Boolean {
        return !TextUtils.isEmpty(fieldRecord.value)
    }

    /**
     * Repeats the clear-control setup from clearActionInit so the enabled state follows the value
     * after each select, clear or retry.
     */
    fun updateClear() {
        val clearTextView: TextView = spinnerContainerView.findViewById(R.id.dynamicFieldClearTextView)
        clearTextView.setTextColor(clearTextView.context.resources.getColorStateList(R.color.dropdown_clear_tint, null))
        clearTextView.isEnabled = !TextUtils.isEmpty(fieldRecord.value)
    }

}
