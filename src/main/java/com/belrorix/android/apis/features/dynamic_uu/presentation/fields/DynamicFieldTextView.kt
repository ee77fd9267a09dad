/*
 * Builds a horizontal row holding the inherited mandatoryView followed by a small coloured label
 * that shows the field record's title, and reports whether that label has any text. getView must
 * run before hasValue, because hasValue reads the label that getView stores.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation.fields

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated

class DynamicFieldTextView(
    context: Context,
    fieldRecord: FieldRecordDeprecated,
    onChangedAction: () -> Unit
) : AbstractDynamicFieldView(context, fieldRecord, onChangedAction) {

    /**
     * Set only inside getView; reading it before getView has run throws, since it is lateinit.
     */
    private lateinit var textView: TextView

    override fun getView(): View {
        return LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            addView(mandatoryView)
            addView(
                TextView(context).apply {
                    textView = this
                    id = fieldRecord.id
                    // A null title leaves the label without text, so hasValue then returns false.
                    text = fieldRecord.title?.let { getTitle(it) }
                    setTextAppearance(android.R.style.TextAppearance_Small)
                    setTextColor(context.getColor(R.color.userPolicyPrimary))
                }
            )
        }
    }

    override fun hasValue(): Boolean {
        return textView.text?.toString()?.length ?: 0 > 0
    }
}
