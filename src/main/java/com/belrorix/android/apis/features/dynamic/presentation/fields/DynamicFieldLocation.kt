/*
 * Controller for a form field that holds a location, passing all its constructor arguments to
 * AbstractDynamicFieldController. It supplies the icon, labels and displayed text. doAction and
 * onTryAgain each return a LiveData that emits one Resource from
 * LocationHelper.getAddressFromLocation, computed on Dispatchers.IO.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.common.LocationHelper
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import strings.ResourceStrings

class DynamicFieldLocation(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    resultLauncher: DynamicFormActivityResultLauncher,
) :
    AbstractDynamicFieldController(
        context,
            parent,
        viewLifecycleOwner,
        onFocusLiveData,
        onChangedAction,resultLauncher) {
    override val imageResource: Int get() = R.drawable.ic_location

    /**
     * Picks the first usable text: a non-empty fieldValue wins. Otherwise an empty record value
     * shows actionLabel, and a non-empty one is shown as is. For example, a null fieldValue and an
     * empty value give the setLocation label.
     */
    override val presentedFailedValue: String? get() {
        return if (!TextUtils.isEmpty(fieldRecord.fieldValue.value)) {
            fieldRecord.fieldValue.value
        } else if (TextUtils.isEmpty(fieldRecord.value)) {
            actionLabel
        } else {
            fieldRecord.value
        }
    }

    override fun onTryAgain(it: View): LiveData<Resource<String>> {
        // The liveData builder starts the block only once the result is observed, and runs it on
        // IO under the lifecycle scope's context.
        return liveData(viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO) {
            // Null and "" both count as empty here. Emitting the fieldHasNoData error and
            // returning keeps the non-null assertion below from ever running on empty input.
            if (TextUtils.isEmpty(fieldRecord.fieldValue.value)){
                emit(Resource.error(ResourceStrings.getString(context, R.string.fieldHasNoData),""))
                return@liveData
            }
            emit(LocationHelper.getAddressFromLocation(context, fieldRecord.fieldValue.value!!))
        }
    }

    override fun doAction(it: View): LiveData<Resource<String>> {
        // Unlike onTryAgain, no stored value is passed, so the lookup gets only the context.
        return liveData(viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO) {
                emit(LocationHelper.getAddressFromLocation(context))
        }
    }

    override val actionLabel: String get() = ResourceStrings.getString(context, R.string.setLocation)

    override val clearLabel: String get() = ResourceStrings.getString(context, R.string.clearLocation)
}
