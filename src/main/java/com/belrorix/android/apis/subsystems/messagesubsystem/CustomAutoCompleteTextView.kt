/*
 * An autocomplete field whose text for a picked item can come from the textConversion hook instead
 * of the item's string form.
 */
package com.belrorix.android.apis.subsystems.messagesubsystem

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

class CustomAutoCompleteTextView : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    var textConversion: ((Any) -> CharSequence?)? = null

    /**
     * When a conversion is set, a null item gives "" and a null conversion result falls back to
     * the default; with no conversion set, the default is always used.
     */
    override fun convertSelectionToString(selectedItem: Any?): CharSequence {
        textConversion?.let {
            if (selectedItem != null) {
                it(selectedItem)?.let { text ->
                    return text
                }
            } else {
                return ""
            }
    }
        return super.convertSelectionToString(selectedItem)
    }
}
