/*
 * Builds the views of a dynamic form and keeps the submit button's enabled state in step with the
 * field values. Each getView call creates a field view through AbstractDynamicFieldView, registers
 * it by record id and gives it onChangedAction, which recomputes the button state whenever that
 * field's input changes. Because onChangedAction writes to the lateinit submitButton,
 * getSubmitView must run before any field reports a change. The button's starting state reflects
 * only the fields registered before getSubmitView was called; fields added later affect it only
 * once some field changes.
 */
package com.belrorix.android.apis.features.dynamic_uu.presentation

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic_uu.model.FieldRecordDeprecated
import com.belrorix.android.apis.features.dynamic_uu.presentation.fields.AbstractDynamicFieldView

class DynamicFormViewFactory(var context: Context) {

    //Submit button is enabled only while every field is either explicitly optional or required and filled in
    private lateinit var submitButton: TextView

    /**
     * Keyed by record id, so a second record with the same id replaces the earlier view, and only
     * the latest one is checked.
     */
    private val viewsMap = mutableMapOf<Int, AbstractDynamicFieldView>()

    // Re-evaluate the submit button state when the input data of a field changes
    private val onChangedAction: () -> Unit = {
        updateSubmitEnabled()
    }

    /**
     * Example: when isMobileRequired is null, the check fails and submit stays disabled; false
     * always passes; true passes only when hasValue returns true. With no registered fields, the
     * result is true.
     */
    private fun isSubmitEnabled(): Boolean {
        viewsMap.forEach {
            val required = it.value.fieldRecord.isMobileRequired
            if (required != false && (required != true || !it.value.hasValue())) {
                return false
            }
        }
        return true
    }

    private fun updateSubmitEnabled() {
        submitButton.isEnabled = isSubmitEnabled()
    }


    fun getSubmitView(action: () -> Unit): View {
        val submitButton = TextView(context)
        submitButton.text = ViewHooks.getText(submitButton.context, R.string.submit)
        submitButton.setOnClickListener { action() }
        // When no fields are registered yet, the button starts enabled.
        submitButton.isEnabled = isSubmitEnabled()
        submitButton.setBackgroundResource(R.drawable.active_tealish_button)
        submitButton.setPadding(
            0,
            submitButton.context.resources.getDimensionPixelSize(R.dimen.vertical_padding),
            0,
            submitButton.context.resources.getDimensionPixelSize(R.dimen.vertical_padding)
        )
        submitButton.gravity = Gravity.CENTER

        submitButton.setTextAppearance(android.R.style.TextAppearance_Medium)
        submitButton.setTypeface(null, Typeface.BOLD)
        submitButton.setTextColor(submitButton.context.getColor(R.color.white))

        // Only the most recent button is tracked, so calling this again stops updates to the
        // previous one.
        this.submitButton = submitButton

        return submitButton
    }



    fun getView(fieldRecord: FieldRecordDeprecated) : View {

        val dynamicFieldView = AbstractDynamicFieldView.getDynamicFieldView(context, fieldRecord, onChangedAction)

        viewsMap[fieldRecord.id] = dynamicFieldView

        return dynamicFieldView.getView()
    }

}
