/*
 * Renders a read-only form row as a TextView that shows the record's title, optionally as a link.
 * init inflates the row, inserts the base class's mandatory and status views, and publishes the
 * record to the shared focus LiveData on touch. bind then fills the text through handleTitle. A
 * title beginning with "http" is linkified directly; otherwise, a value beginning with "http"
 * turns the title into an HTML anchor pointing at that value.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher

class DynamicFieldLabel(context: Context,
                        parent: ViewGroup,
                        viewLifecycleOwner: LifecycleOwner,
                        onFocusLiveData: MutableLiveData<FieldRecord>,
                        onChangedAction: (fieldtRecord: FieldRecord) -> LiveData<Status>,
                        resultLauncher: DynamicFormActivityResultLauncher
):
        AbstractDynamicFieldView(
                context,
                parent,
                viewLifecycleOwner,
                onFocusLiveData,
                onChangedAction,
                resultLauncher
        ) {
    private val dynamicFieldLabelTitleTextView: TextView

    @SuppressLint("ClickableViewAccessibility")
    private val textFieldView: View

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false; the caller attaches the root returned through view.
        textFieldView = inflater.inflate(R.layout.dynamic_field_textview, parent, false)
        dynamicFieldLabelTitleTextView = textFieldView.findViewById<TextView>(R.id.dynamicFieldLabelTitleTextView)

        textFieldView.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        textFieldView.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)

        // Publishing the record makes other rows observing onFocusLiveData clear their focus.
        // Returning false lets the touch continue, for example to a link.
        textFieldView.setOnTouchListener { _, _ ->
            onFocusLiveData.value = fieldRecord
            return@setOnTouchListener false
        }
    }

    /**
     * Title and value both pass through getTitle, and nulls become "". For a title "Terms" with a
     * value starting with "http", the text becomes the anchor "Terms" targeting that value. A
     * title starting with "HTTP" (case ignored) takes the first branch, and the value is not used.
     */
    private fun handleTitle(fieldRecord: FieldRecord, dynamicFieldLabelTitleTextView: TextView) {
        val displayValue = fieldRecord.title?.let { getTitle(it) } ?: ""
        val value = fieldRecord.value?.let { getTitle(it) } ?: ""

        dynamicFieldLabelTitleTextView.text = displayValue

        if (displayValue.startsWith(prefix = "http", ignoreCase = true)) {
            // Linkify.ALL also marks email addresses and phone numbers found in the title, not
            // just web URLs.
            Linkify.addLinks(dynamicFieldLabelTitleTextView, Linkify.ALL)
            dynamicFieldLabelTitleTextView.setLinkTextColor(Color.BLUE)
            dynamicFieldLabelTitleTextView.setLinksClickable(true)
        } else if (value.startsWith("http", true)) {
            dynamicFieldLabelTitleTextView.setClickable(true)
            // LinkMovementMethod is what makes the anchor span respond to taps.
            dynamicFieldLabelTitleTextView.setMovementMethod(LinkMovementMethod.getInstance())
            val linkText = "<a href=\"" + value + "\">" + displayValue + "</a>"
            // Compact HTML mode is used on API 24 and above, and legacy mode below that.
            dynamicFieldLabelTitleTextView.text = HtmlCompat.fromHtml(linkText, if (Build.VERSION.SDK_INT >= 24) HtmlCompat.FROM_HTML_MODE_COMPACT else HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    override fun bind() {
        handleTitle(fieldRecord, dynamicFieldLabelTitleTextView)
    }

    override val view: View
        get() = textFieldView

    /**
     * This checks the displayed title text, not the record's value, so an empty or missing title
     * reports no value.
     */
    override fun hasValue() = dynamicFieldLabelTitleTextView.text?.toString()?.isNotEmpty() ?: false
}
