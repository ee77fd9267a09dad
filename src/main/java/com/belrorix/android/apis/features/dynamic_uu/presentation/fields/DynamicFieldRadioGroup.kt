/*
 * Renders a single-choice field as an optional title row (star plus cleaned title) above a
 * vertical RadioGroup with one button per record value. Each button's view id is its value id
 * shifted by ID_OFFSET. The check listener shifts the id back and records the chosen id in
 * selectedValues and its text in value. Unlike the other field types, this one does not seed
 * fieldValue at construction, so the record keeps its prior value until a button is checked.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class DynamicFieldRadioGroup(
    context: Context,
    fieldRecord: FieldRecordDeprecated,
    onChangedAction: () -> Unit
) : AbstractDynamicFieldView(context, fieldRecord, onChangedAction) {

    private lateinit var radioGroup: RadioGroup

    override fun getView(): View {
        return LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

            orientation = LinearLayout.VERTICAL

            radioGroup = RadioGroup(context).apply {
                id = fieldRecord.id
                orientation = LinearLayout.VERTICAL
                setOnCheckedChangeListener { _, checkedId ->
                    if (fieldRecord.isMobileRequired == true) {
                        onChangedAction()
                    }
                    // Maps the button id back to the value id; for example, checkedId 103 gives
                    // idx 3. The value falls back to "-1" only when the record has no values list.
                    val idx = checkedId - ID_OFFSET
                    fieldRecord.fieldValue.selectedValues = idx.toString()
                    fieldRecord.fieldValue.value = fieldRecord.values?.first { it.id == idx }?.value
                        ?: "-1"
                }
            }

            // A vertical new-line spacer is added before each button, so the group's children
            // alternate spacer, button. Buttons start unchecked, so hasValue stays false until a
            // choice is made.
            fieldRecord.values?.forEach {
                val radioButton = RadioButton(context).apply {
                    id = it.id + ID_OFFSET
                    text = it.value
                    isChecked = false
                    buttonTintList =
                        resources.getColorStateList(
                            R.color.checkbox_filter_tint,
                            null
                        )
                    setTextAppearance(android.R.style.TextAppearance_Small)
                    setTextColor(context.getColor(R.color.userPolicyPrimary))
                }
                radioGroup.addView(
                    AbstractDynamicFieldView.getVerticalNewLineView(
                        context
                    )
                )
                radioGroup.addView(radioButton)
            }

            // The title row, and with it the required star, is built only for a non-empty title,
            // so an untitled field shows no star. It is added before radioGroup so that it sits on
            // top.
            fieldRecord.title?.let { title ->
                if (title.isNotEmpty()) {
                    LinearLayout(context).apply {
                        layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        orientation = LinearLayout.HORIZONTAL
                        addView(mandatoryView)
                        TextView(context).apply {
                            text = fieldRecord.title?.let { getTitle(it) }
                            setTextAppearance(android.R.style.TextAppearance_Small)
                            setTextColor(context.getColor(R.color.userPolicyPrimary))
                        }.also { textView ->
                            addView(textView)
                        }
                    }.also { linearLayout ->
                        addView(linearLayout)
                    }
                }
            }
            addView(radioGroup)
        }
    }

    /**
     * RadioGroup reports -1 when nothing is checked. With the offset, every button id is at least
     * 100 when value ids are non-negative, so the test turns true after any choice.
     */
    override fun hasValue(): Boolean = radioGroup.checkedRadioButtonId > 0

    companion object {
        // Added to a value id to form its radio button's view id
        const val ID_OFFSET = 100
    }
}
