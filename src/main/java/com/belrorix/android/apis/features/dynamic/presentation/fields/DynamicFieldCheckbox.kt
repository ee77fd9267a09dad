/*
 * Shows a boolean form field as a checkbox and stores its state on the shared FieldRecord as the
 * strings "true" or "false". The constructor inflates the layout and attaches the inherited
 * mandatory and status views. bind() must run before hasValue(), because bind() assigns the
 * lateinit checkbox. Touching the box publishes the record to onFocusLiveData, and each bound
 * checkbox observes that to stay activated only while its own record is focused. Checking,
 * clearing and retrying all send the record through onChangedAction, and the returned Status goes
 * to handlerStatus, which sets the tint and the error row.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView.Status
import strings.ResourceStrings

class DynamicFieldCheckbox(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldView(
    context , parent , viewLifecycleOwner , onFocusLiveData , onChangedAction , resultLauncher
) {
    private val dynamicFieldCheckbox: View

    /**
     * Assigned only in bind(), so calling hasValue() before bind() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dynamicFieldCheckboxValue: CheckBox

    init { dynamicFieldCheckbox = LayoutInflater
        .from(context)
        .inflate(R.layout.dynamic_field_checkbox , parent , false)

        dynamicFieldCheckbox.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        dynamicFieldCheckbox.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind() {

        // A null value is sent as "false" in fieldValue, while fieldRecord.value itself stays null
        // until the first change.
        fieldRecord.fieldValue.id = fieldRecord.id
        fieldRecord.fieldValue.value = if (fieldRecord.value != null) fieldRecord.value else "false"

        val checkbox: CheckBox = dynamicFieldCheckbox.findViewById<CheckBox>(R.id.dynamicFieldCheckboxValue).apply {

            // Replace any previous listener so setting the initial state below triggers nothing
            setOnCheckedChangeListener { _ , _ ->
                // DO NOTHING HERE
            }

            // Returning false lets the touch still reach the checkbox, so it toggles normally.
            // Focus is published before the change listener runs.
            setOnTouchListener { _ , _ ->
                onFocusLiveData.value = fieldRecord
                dynamicFieldCheckboxValue.isActivated = true
                false
            }

            // The match ignores case, so "TRUE" checks the box, and null or any other string such
            // as "1" leaves it unchecked. The no-op listener above keeps this assignment from
            // reaching the real change listener.
            isChecked = if (fieldRecord.value != null) "true".equals(fieldRecord.value , true) else false
            text = fieldRecord.title

            context.resources.getColorStateList(R.color.dropdown_filter_tint , null)

            buttonTintList = context.resources.getColorStateList(R.color.checkbox_filter_success_tint , null)
        }
        dynamicFieldCheckboxValue = checkbox

        // Compares ids rather than instances, so a different object with the same id still
        // activates this box.
        onFocusLiveData.observe(viewLifecycleOwner) { fieldRecord ->
            dynamicFieldCheckboxValue.isActivated = fieldRecord.id == this.fieldRecord.id
        }

        // This is attached after the initial state is set, so it only sees user toggles and the
        // programmatic uncheck made by clearView.
        dynamicFieldCheckboxValue.setOnCheckedChangeListener { _ , isChecked ->

            dynamicFieldCheckboxValue.isActivated = true

            fieldRecord.value = "$isChecked"
            fieldRecord.fieldValue.value = "$isChecked"

            setStatus(Status.Progress)

            // For a mandatory, required field, unchecking counts as a missing value. The change is
            // still sent, but its result is ignored and the status is forced to Mandatory.
            if (fieldRecord.isMandatoryPresented && fieldRecord.isMobileRequired == true) {
                when (isChecked) {
                    false -> {
                        onChangedAction(fieldRecord)
                        setStatus(Status.Fail)
                        handlerStatus(dynamicFieldCheckboxValue , Status.Mandatory)
                    }
                    else -> {
                        onChangedAction(fieldRecord).observe(viewLifecycleOwner) {
                            handlerStatus(dynamicFieldCheckboxValue , it)
                        }
                    }
                }
            } else {
                onChangedAction(fieldRecord).observe(viewLifecycleOwner) {
                    handlerStatus(dynamicFieldCheckboxValue , it)
                }

            }

        }

        // If the box was checked, setting it false fires the change listener, which writes "false"
        // first, so the branch below is skipped. The branch runs only when the box was already
        // unchecked but fieldValue held another string, such as "no".
        clearView.setOnClickListener {
            dynamicFieldCheckboxValue.isChecked = false
            if (!"false".equals(fieldRecord.fieldValue.value , true)) {
                fieldRecord.fieldValue.value = "false"
                setStatus(Status.Progress)
                onChangedAction(fieldRecord).observe(viewLifecycleOwner) {
                    handlerStatus(dynamicFieldCheckboxValue , it)
                }
            }

        }
    }

    override val view: View get() = dynamicFieldCheckbox

    /**
     * Reads the widget's state, not the stored string.
     */
    override fun hasValue(): Boolean = dynamicFieldCheckboxValue.isChecked

    /**
     * Fail and Mandatory get the fail tint, and every other status gets the success tint. The
     * message is set even when the error row ends up hidden.
     */
    private fun handlerStatus(checkbox: CheckBox , status: Status) {

        setStatus(status)

        when (status) {
            Status.Fail , Status.Mandatory -> {

                context.resources.getColorStateList(
                        R.color.checkbox_filter_fail_tint , null
                ).let {
                    checkbox.buttonTintList = it
                }
            }
            else -> {

                context.resources.getColorStateList(
                        R.color.checkbox_filter_success_tint , null
                ).let {
                    checkbox.buttonTintList = it
                }
            }
        }

        showError(
                checkbox ,
                status ,
                ResourceStrings.getString(
                        context ,
                        when (status) {
                            // Every status except Mandatory, including successful ones, gets the
                            // upload-failed text, but showError hides the row for those.
                            Status.Mandatory -> R.string.fieldIsMandatory
                            else -> R.string.fieldUploadFailed
                        }
                )
        )

    }

    /**
     * Does nothing if the layout has no error container.
     */
    private fun showError(
        checkbox: CheckBox , status: Status , message: String
    ) {
        dynamicFieldCheckbox.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer).let {
            if (it != null) {

                it.visibility = when (status) {
                    Status.Fail , Status.Mandatory -> View.VISIBLE
                    else -> View.GONE
                }

                it
                        .findViewById<TextView>(R.id.dynamicFieldErrorTextView)
                        .text = message

                it
                        .findViewById<TextView>(R.id.dynamicFieldTryAgainTextView)
                        .apply {
                            visibility = when (status) {
                                // INVISIBLE rather than GONE keeps the space of the retry text,
                                // since retrying a missing mandatory value has no effect.
                                Status.Mandatory -> View.INVISIBLE
                                else -> View.VISIBLE
                            }
                            text = ResourceStrings.getString(context, R.string.fieldUploadAgain)
                            // The retry refocuses this field and resends the current record
                            // without changing its value.
                            setOnClickListener {

                                onFocusLiveData.value = fieldRecord

                                setStatus(Status.Progress)

                                onChangedAction(fieldRecord).observe(viewLifecycleOwner) {
                                    handlerStatus(checkbox , it)
                                }
                            }
                        }
            }
        }
    }
}
