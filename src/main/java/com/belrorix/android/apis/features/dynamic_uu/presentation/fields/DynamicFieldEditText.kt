/*
 * Renders a free-text field as the required-marker star beside an EditText whose hint is the
 * cleaned title, and copies every edit into the record's fieldValue.value.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class DynamicFieldEditText(
    context: Context,
    fieldRecord: FieldRecordDeprecated,
    onChangedAction: () -> Unit
) : AbstractDynamicFieldView(context, fieldRecord, onChangedAction) {
    private lateinit var editText: TextView

    /**
     * Starts the stored value empty, so a field left blank reports an empty string.
     */
    init {
        fieldRecord.fieldValue.value = ""
    }

    override fun getView(): View {
        return LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            orientation = LinearLayout.HORIZONTAL

            addView(mandatoryView)

            editText = EditText(context).apply {
                id = fieldRecord.id
                hint = fieldRecord.title?.let { title -> getTitle(title) }
                setTextAppearance(android.R.style.TextAppearance_Small)
                setTextColor(context.getColor(R.color.userPolicyPrimary))
                // Only afterTextChanged does any work. It notifies for required fields before
                // storing the text, so the callback still sees the previous value. The other two
                // callbacks do nothing.
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (fieldRecord.isMobileRequired == true) {
                            onChangedAction()
                        }
                        fieldRecord.fieldValue.value = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) = Unit
                })
            }
            // MATCH_PARENT width makes the input stretch across the row beside the star.
            addView(
                editText,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Any non-empty text counts, even if it is only whitespace. getView must have run first.
     */
    override fun hasValue(): Boolean = !editText.text.isNullOrEmpty()
}
