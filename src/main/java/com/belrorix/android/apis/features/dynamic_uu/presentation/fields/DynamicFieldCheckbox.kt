/*
 * Renders a boolean field as the required-marker star followed by a checkbox labelled with the
 * cleaned title, and mirrors its checked state into the record as the text "true" or "false".
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class DynamicFieldCheckbox(
    context: Context,
    fieldRecord: FieldRecordDeprecated,
    onChangedAction: () -> Unit
) : AbstractDynamicFieldView(context, fieldRecord, onChangedAction) {

    private lateinit var checkBox: CheckBox

    /**
     * Seeds the stored value with "false" so that an unchecked box the user never touches still
     * reports a value.
     */
    init {
        fieldRecord.fieldValue.value = "false"
    }

    override fun getView(): View =
        LinearLayout(context).apply {
            layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            orientation = LinearLayout.HORIZONTAL

            addView(mandatoryView)

            checkBox = CheckBox(context).apply {
                id = fieldRecord.id
                text = fieldRecord.title?.let { title -> getTitle(title) }
                setTextAppearance(android.R.style.TextAppearance_Small)
                setTextColor(context.getColor(R.color.userPolicyPrimary))
                buttonTintList =
                    resources.getColorStateList(
                        R.color.checkbox_filter_tint,
                        null
                    )
                // onChangedAction runs before the new state is written, so a callback that reads
                // fieldValue still sees the previous text. The callback is skipped for optional
                // fields, but the value is stored for every field.
                setOnCheckedChangeListener { _, isChecked ->
                    if (fieldRecord.isMobileRequired == true) {
                        onChangedAction()
                    }
                    fieldRecord.fieldValue.value = isChecked.toString()
                }
            }
            addView(checkBox)
        }

    /**
     * Valid only after getView has created checkBox; before that, the lateinit access throws.
     */
    override fun hasValue(): Boolean = checkBox.isChecked
}
