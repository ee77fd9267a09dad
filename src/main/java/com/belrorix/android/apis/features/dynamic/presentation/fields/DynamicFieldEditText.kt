/*
 * Builds one editable row of a dynamic form from its FieldRecord. The layout is inflated once in
 * init, and bind reapplies the record's filters, input type, hint and listeners. Touch or focus
 * publishes the record to the shared onFocusLiveData, and every bound row clears its own focus
 * when a different record id is published. When focus is lost, the edited text is written back
 * into the record and is then either flagged as mandatory or, if it changed, passed to
 * onChangedAction. The LiveData returned by onChangedAction drives handlerStatus and showError,
 * which recolour the title and show an error row with a retry link.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.InputFilterHelper

import strings.ResourceStrings

/**
 * The class is open, so subclasses can reuse the inflated row, the protected input and container
 * views, and override getDefaultMaxLength.
 */
open class DynamicFieldEditText(context: Context,
                                parent: ViewGroup,
                                viewLifecycleOwner: LifecycleOwner,
                                onFocusLiveData: MutableLiveData<FieldRecord>,
                                onChangedAction: (fieldtRecord: FieldRecord) -> LiveData<Status>,
                                resultLauncher: DynamicFormActivityResultLauncher):
                                AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {
    /**
     * This Material wrapper shows the title as its hint, and its background and hint colour follow
     * the last handled status.
     */
    private val dynamicFieldEditTextTitle: TextInputLayout
    protected val dynamicFieldEditTextValue: TextInputEditText
    protected val dynamicFieldEditTextContainer: View

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false, so the returned root is the row itself; it is exposed
        // through view for the caller to attach.
        val layoutDynamicFieldEditText = inflater.inflate(R.layout.dynamic_field_edittext, parent, false)
        dynamicFieldEditTextTitle = layoutDynamicFieldEditText.findViewById<TextInputLayout>(R.id.dynamicFieldEditTextTitle)
        dynamicFieldEditTextValue = layoutDynamicFieldEditText.findViewById<TextInputEditText>(R.id.dynamicFieldEditTextValue)

        layoutDynamicFieldEditText.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        layoutDynamicFieldEditText.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)

        dynamicFieldEditTextContainer = layoutDynamicFieldEditText
    }

    /**
     * Fail and Mandatory get the fail background and hint colour, and every other status gets the
     * success pair. For example, Status.Progress gives success colours and a hidden error
     * container.
     */
    private fun handlerStatus(view: View, status: Status){
        setStatus(status)
        val dynamicFieldEditTextTitle = view.findViewById<TextInputLayout>(R.id.dynamicFieldEditTextTitle)
        when(status) {
            Status.Fail,
            Status.Mandatory -> {
                dynamicFieldEditTextTitle.setBackgroundResource(R.drawable.dynamic_field_background_fail)
                dynamicFieldEditTextTitle.setHintTextColor(context.resources.getColorStateList(R.color.dynamic_field_color_fail, null))
            }
            else -> {
                dynamicFieldEditTextTitle.setBackgroundResource(R.drawable.dynamic_field_background_success)
                dynamicFieldEditTextTitle.setHintTextColor(context.resources.getColorStateList(R.color.dynamic_field_color_success, null))
            }
        }
        // The message is picked only between "mandatory" and "upload failed". It is still set for
        // other statuses, but showError hides the container then.
        showError(view, status, ResourceStrings.getString(context, if (status == Status.Mandatory) R.string.fieldIsMandatory else R.string.fieldUploadFailed))
    }

    private fun showError(view: View, status: Status, text: String?) {
        // The container is looked up under the given view, and the ?.let skips all of this when
        // the layout has no such id.
        view.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)?.let { dynamicFieldErrorContainer ->
            dynamicFieldErrorContainer.visibility = if(status == Status.Fail || status == Status.Mandatory) View.VISIBLE else View.GONE
            dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldErrorTextView).text = text
            dynamicFieldErrorContainer.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView).apply {
                // INVISIBLE rather than GONE keeps the retry link's space, so the error text does
                // not shift between Fail and Mandatory.
                visibility = if (status == Status.Mandatory) View.INVISIBLE else View.VISIBLE
                this.text = ResourceStrings.getString(context, R.string.fieldUploadAgain)
                // Retry republishes focus, shows Progress, reruns onChangedAction and routes each
                // emitted status back to handlerStatus. Each tap adds another observer on the
                // returned LiveData.
                setOnClickListener {
                    onFocusLiveData.value = fieldRecord
                    setStatus(Status.Progress)
                    onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status ->
                        handlerStatus(view, status)
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bind() {
        // fieldValue is what the focus listener compares against and updates; a null record value
        // is stored as an empty string.
        fieldRecord.fieldValue.id = fieldRecord.id
        fieldRecord.fieldValue.value = fieldRecord.value ?: ""
        // A recycled row drops the filters of the field it showed before.
        dynamicFieldEditTextValue.filters = arrayOf()
        // Filters are added below, after this call, so they shape later edits rather than this
        // initial text.
        dynamicFieldEditTextValue.setText(fieldRecord.value)

        // Extender values must match exactly, and unknown values are ignored. Filters are
        // appended, so for example uppercase plus maxlength both apply.
        fieldRecord.extenders?.forEach {
            when(it.value){
                "uppercaseletters" -> dynamicFieldEditTextValue.filters += InputFilter.AllCaps()
                "lowercaseletters" -> dynamicFieldEditTextValue.filters += InputFilterHelper.AllLowerInputFilter()
                "numbers" -> dynamicFieldEditTextValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
        }

        fieldRecord.maxlength?.let {
            // A non-numeric maxlength such as "abc" falls back to getDefaultMaxLength(), which is
            // 100 unless overridden. A value of "20" caps input at 20 characters, and a null
            // maxlength adds no length filter.
            dynamicFieldEditTextValue.filters += InputFilter.LengthFilter(it.toIntOrNull()?: getDefaultMaxLength())
        }

        dynamicFieldEditTextTitle.hint = fieldRecord.title?.let { title -> getTitle(title) }

        // Every bound row observes the shared LiveData. If record id 7 is published while this row
        // shows id 3, this row drops focus.
        onFocusLiveData.observe(viewLifecycleOwner, Observer {
            if(it.id != fieldRecord.id)
                dynamicFieldEditTextValue.clearFocus()
        })

        dynamicFieldEditTextValue.setOnTouchListener { _, _ ->
            onFocusLiveData.value = fieldRecord
            // Returning false lets the EditText still handle the touch, so normal focus and cursor
            // placement happen.
            return@setOnTouchListener false
        }

        dynamicFieldEditTextValue.setOnFocusChangeListener { view, hasFocus ->
            if(hasFocus){
                onFocusLiveData.value = fieldRecord
            }

            // Store the edited text in the record; validate it once focus is lost
            val hasValueChange = (dynamicFieldEditTextValue.text.toString() != fieldRecord.fieldValue.value.toString())
            fieldRecord.fieldValue.value = dynamicFieldEditTextValue.text.toString()
            fieldRecord.value = fieldRecord.fieldValue.value

            if(!hasFocus)
                // A mandatory field shows Mandatory through handlerStatus at once, before
                // onChangedAction is called.
                if(isMandatory()) {
                    setStatus(Status.Fail)
                    handlerStatus(this.view, Status.Mandatory)
                    onChangedAction(fieldRecord)
                } else {
                    // A non-mandatory field calls onChangedAction only when the text actually
                    // changed, and shows Progress until the LiveData emits.
                    if (hasValueChange) {
                        setStatus(Status.Progress)
                        onChangedAction(fieldRecord).observe(viewLifecycleOwner) { status ->
                            handlerStatus(this.view, status)
                        }
                    }
                }

            // Activated mirrors focus on the container, title and input so that state-based
            // drawables can style the focused row.
            this.view.findViewById<LinearLayout>(R.id.dynamicFieldEditTextContainer).isActivated = hasFocus
            dynamicFieldEditTextTitle.isActivated = hasFocus
            dynamicFieldEditTextValue.isActivated = hasFocus

        }
    }

    override val view: View
        get() = dynamicFieldEditTextContainer

    /**
     * Null or empty text counts as no value.
     */
    override fun hasValue() = dynamicFieldEditTextValue.text?.toString()?.isNotEmpty() ?: false

    open fun getDefaultMaxLength() = 100
}
