/*
 * Builds the Android views for one form field described by a FieldRecordDeprecated and reports
 * whether the user has filled it in. Callers get a field from getDynamicFieldView, which picks a
 * concrete subclass from the record's fieldType. They then call getView to build the widget tree,
 * and only after that hasValue, which reads widgets that getView creates. Subclasses write user
 * input straight into the shared record's fieldValue and call onChangedAction when a required
 * field is edited. The companion also supplies blank spacer views placed between widgets.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

abstract class AbstractDynamicFieldView(
    internal val context: Context,
    val fieldRecord: FieldRecordDeprecated,
    internal val onChangedAction: () -> Unit
) {

    abstract fun getView(): View

    abstract fun hasValue(): Boolean

    /**
     * Cleans a record title for display in these steps: a regex drops control characters except
     * carriage return, line feed and tab; the text "(END)" is removed; each pair of spaces becomes
     * one; the ends are trimmed. For example, a run of four spaces shrinks to two, not one.
     */
    protected fun getTitle(title: String): CharSequence =
        title.replace("[^\\x00-\\x7F]", "")
            .replace("[\\p{Cntrl}&&[^\r\n\t]]".toRegex(), "")
            .replace("\\p{C}", "")
            .replace("(END)", "")
            .replace("  ", " ")
            .trim()

    /**
     * Each read builds a new TextView, so a row can add it without detaching one used elsewhere.
     * INVISIBLE, unlike GONE, keeps the star's width for optional fields, so their widgets line up
     * with those of required fields.
     */
    internal val mandatoryView: TextView
        get() = TextView(context).apply {
            id = fieldRecord.id
            text = "*  "
            setTextAppearance(android.R.style.TextAppearance_Small)
            setTextColor(context.getColor(R.color.light_red))
            visibility = if (fieldRecord.isMobileRequired == true) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

    companion object {
        /**
         * The when is used as an expression with no else branch, so it must stay exhaustive:
         * adding a FieldType constant needs a new branch here or the code won't compile.
         */
        fun getDynamicFieldView(
            context: Context,
            fieldRecord: FieldRecordDeprecated,
            onChangedAction: () -> Unit
        ): AbstractDynamicFieldView =
            when (fieldRecord.fieldType) {
                FieldRecordDeprecated.FieldType.Label -> DynamicFieldTextView(
                    context, fieldRecord, onChangedAction
                )
                FieldRecordDeprecated.FieldType.TextBox -> DynamicFieldEditText(
                    context, fieldRecord, onChangedAction
                )
                FieldRecordDeprecated.FieldType.Checkbox -> DynamicFieldCheckbox(
                    context, fieldRecord, onChangedAction
                )
                FieldRecordDeprecated.FieldType.Radio -> DynamicFieldRadioGroup(
                    context, fieldRecord, onChangedAction
                )
                FieldRecordDeprecated.FieldType.Dropdown -> DynamicFieldSpinner(
                    context, fieldRecord, onChangedAction
                )
            }

        fun getVerticalNewLineView(context: Context) = TextView(context).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = context.resources.getDimensionPixelSize(R.dimen.vertical_new_line)
        }

        fun getHorizontalSpacerView(context: Context) = TextView(context).apply {
            width = context.resources.getDimensionPixelSize(R.dimen.horizontal_spacer)
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        fun getVerticalSpacerView(context: Context) = TextView(context).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = context.resources.getDimensionPixelSize(R.dimen.vertical_spacer)
        }
    }
}
