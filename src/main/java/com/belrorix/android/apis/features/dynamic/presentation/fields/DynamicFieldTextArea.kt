/*
 * A multi-line text field built on DynamicFieldEditText. It raises the default length limit and,
 * after the parent has bound the field, makes the input box taller with text anchored at the top.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher

class DynamicFieldTextArea(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : DynamicFieldEditText(
    context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher
) {

    /**
     * Replaces the parent's default maximum length with 500 characters.
     */
    override fun getDefaultMaxLength() = 500

    /**
     * super.bind() must run first so these settings override whatever the parent applied.
     */
    override fun bind() {
        super.bind()
        // Uses the record's rows count, or 5 if it is null; rows = 3 gives a three-line minimum
        // height.
        dynamicFieldEditTextValue.minLines = fieldRecord.rows ?: 5
        dynamicFieldEditTextValue.gravity = Gravity.TOP
    }

}
