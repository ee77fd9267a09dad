/*
 * Shows one form field as a radio group inside an inflated layout, rebuilding its buttons from the
 * field record each time bind runs and preselecting the ids listed in selectedValues. A checked
 * change marks the field as focused, writes the chosen id and its text back into the record and
 * its fieldValue, and calls onChangedAction. The status LiveData it returns then retints the
 * buttons and shows or hides an error row. The try-again text in that row calls onChangedAction
 * again for the same record, and the clear view unchecks the group, which goes through the same
 * listener with id -1.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher

import strings.ResourceStrings

class DynamicFieldRadioGroup(
    context: Context, parent: ViewGroup, viewLifecycleOwner: LifecycleOwner, onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {
    private val radioGroupView: View
    private val dynamicFieldRadioGroup: RadioGroup

    companion object {
        const val ID_OFFSET = 100
        private const val LOG_TAG = "DynamicFieldRadioGroup"
    }

    init {
        // Inflated without attaching to parent; the root is handed out through view, so the caller
        // adds it to the hierarchy.
        radioGroupView = LayoutInflater.from(context).inflate(R.layout.dynamic_field_radiogroup, parent, false)
        radioGroupView.findViewById<LinearLayout>(R.id.clearContainerLayout).addView(clearView)
        radioGroupView.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        radioGroupView.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)
        dynamicFieldRadioGroup = radioGroupView.findViewById(R.id.dynamicFieldRadioGroupValue)
    }

    override fun hasValue(): Boolean {
        // Only null counts as empty; a cleared selection stores an empty string, which still
        // counts as a value here.
        return fieldRecord.fieldValue.value != null
    }

    private fun handlerStatus(status: Status, radioButtons: List<RadioButton>) {
        setStatus(status)

        radioButtons.forEach {
            // Fail and Mandatory get the fail tint; every other status gets the success tint.
            val color = context.resources.getColorStateList(
                if (status == Status.Fail || status == Status.Mandatory) {
                    R.color.checkbox_filter_fail_tint
                } else {
                    R.color.checkbox_filter_success_tint
                }, null
            )
            it.buttonTintList = color
        }


        // Any status other than Mandatory gets the upload-failed text, but showError hides the
        // container unless the status is Fail or Mandatory.
        showError(
            status,
            ResourceStrings.getString(
                context,
                if (status == Status.Mandatory) {
                    R.string.fieldIsMandatory
                } else {
                    R.string.fieldUploadFailed
                }
            ),
            radioButtons
        )
    }

    private fun showError(status: Status, message: String, radioButtons: List<RadioButton>) {
        // The safe call skips all error handling if the layout has no error container.
        radioGroupView.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)?.let { errorContainer ->
            errorContainer.visibility = if (status == Status.Fail || status == Status.Mandatory) {
                View.VISIBLE
            } else {
                View.GONE
            }
            errorContainer.findViewById<TextView>(R.id.dynamicFieldErrorTextView).text = message
            errorContainer.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView).let {
                // INVISIBLE rather than GONE keeps the try-again space reserved for the mandatory
                // message.
                it.visibility = if (status != Status.Mandatory) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                val context = it.context
                it.text = ResourceStrings.getString(context, R.string.fieldUploadAgain)
                // The listener is replaced each time showError runs, and each retry observes a new
                // LiveData from onChangedAction.
                it.setOnClickListener {
                    // call on focus for the current field
                    onFocusLiveData.value = fieldRecord

                    // retry upload
                    setStatus(Status.Progress)
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status ->
                        handlerStatus(status, radioButtons)
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind() {
        fieldRecord.fieldValue.id = fieldRecord.id

        // Returning false only records focus and leaves the touch to normal handling.
        radioGroupView.setOnTouchListener { v, event ->
            onFocusLiveData.value = fieldRecord
            false
        }
        radioGroupView.findViewById<TextView>(R.id.dynamicFieldRadioGroupTitle).text = fieldRecord.title

        // preload selected values
        val selectedRadioButton = mutableMapOf<Int, RadioButton?>()
        // The input is comma-separated ids, and non-numeric parts are dropped: "3,x,7" gives keys
        // 3 and 7, both still null until a matching button is built.
        fieldRecord.selectedValues?.split(",")?.forEach { selectedValue ->
            selectedValue.toIntOrNull()?.let {
                selectedRadioButton[it] = null
            }
        }
        fieldRecord.fieldValue.selectedValues = fieldRecord.selectedValues

        // The listener is detached before clearing and rebuilding so these programmatic changes
        // don't fire onChangedAction; it is reattached only after preselection.
        dynamicFieldRadioGroup.setOnCheckedChangeListener(null)
        dynamicFieldRadioGroup.clearCheck()
        dynamicFieldRadioGroup.removeAllViews()

        val radiovalues = mutableListOf<RadioButton>()

        fieldRecord.values?.forEach {
            val newLayout = LayoutInflater.from(context).inflate(R.layout.dynamic_field_radiobutton, parent, false)
            val newRadioButton = newLayout as RadioButton
            val color = context.resources.getColorStateList(R.color.checkbox_filter_success_tint, null)
            newRadioButton.buttonTintList = color
            // The option id becomes the view id, which lets checkedId be mapped back to its option
            // in the listener.
            newRadioButton.id = it.id
            newRadioButton.text = it.value
            newRadioButton.isChecked = false

            // in case it's selected, set selectedRadioButton to the actual radioButton
            if (selectedRadioButton.containsKey(it.id)) {
                selectedRadioButton[it.id] = newRadioButton
            }
            radiovalues.add(newRadioButton)
            dynamicFieldRadioGroup.addView(newRadioButton)
        }
        //check default
        selectedRadioButton.forEach {
            it.value?.let { radioButton ->
                radioButton.isChecked = true
                dynamicFieldRadioGroup.check(it.key)
            }
        }
        dynamicFieldRadioGroup.invalidate()
        dynamicFieldRadioGroup.setOnCheckedChangeListener { group, checkedId ->

            // call on focus for the current field
            onFocusLiveData.value = fieldRecord

            // Nothing happens when the id equals the stored selection, or on -1 when nothing is
            // stored: stored "5" with checkedId 5 is ignored, while stored "5" with -1 stores "-1"
            // and an empty value.
            if ((checkedId.toString() != fieldRecord.fieldValue.selectedValues) &&
                (checkedId != -1 || fieldRecord.fieldValue.selectedValues != null)
            ) {
                fieldRecord.selectedValues = checkedId.toString()
                fieldRecord.fieldValue.selectedValues = checkedId.toString()
                fieldRecord.fieldValue.value = if (checkedId != -1) {
                    // An id with no matching option also yields an empty string.
                    fieldRecord.values?.find { it.id == checkedId }?.value ?: ""
                } else {
                    ""
                }
                fieldRecord.value = fieldRecord.fieldValue.value
                setClearEnabled(true)
                setStatus(Status.Progress)

                // On a cleared mandatory field the status is set locally, and the LiveData
                // returned by onChangedAction is not observed.
                if (checkedId == -1 && fieldRecord.isMandatoryPresented && fieldRecord.isMobileRequired == true) {
                    setStatus(Status.Fail)
                    handlerStatus(Status.Mandatory, radiovalues)
                    onChangedAction(fieldRecord)
                } else {
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status ->
                        handlerStatus(status, radiovalues)
                    }
                }
            }
        }

        // "-1" is what the listener stores after a clear, so it counts as no selection.
        setClearEnabled(if (fieldRecord.selectedValues == "-1" || fieldRecord.selectedValues == null) {
            false
        } else {
            true
        })
        clearView.setOnClickListener {
            dynamicFieldRadioGroup.clearCheck()
            // This runs after clearCheck has already fired the listener, which enabled clear, so
            // the button ends up disabled.
            setClearEnabled(false)
        }
    }

    override val view: View
        get() = radioGroupView
}
