/*
 * A timestamp form field whose action has no user input. Tapping it produces the current formatted
 * timestamp as a successful result, while the icon and button labels come from resources.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.formatTimestamp
import com.belrorix.android.apis.utils.resource.Resource
import kotlinx.coroutines.Dispatchers
import strings.ResourceStrings

class DynamicFieldTimestamp(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldController(
    context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher
) {
    /**
     * The liveData builder runs once it gains an active observer, on the IO dispatcher within the
     * view lifecycle scope, and emits exactly one success wrapping the string from
     * formatTimestamp(). It never emits an error.
     */
    override fun doAction(it: View): LiveData<Resource<String>> {
        return liveData(viewLifecycleOwner.lifecycleScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.success(formatTimestamp()))
        }
    }

    /**
     * Icon drawn for this field type.
     */
    override val imageResource: Int
        get() = R.drawable.ic_timestamp

    /**
     * Button text for setting the timestamp, resolved on each read.
     */
    override val actionLabel: String
        get() = ResourceStrings.getString(
            context,
            R.string.setTimestamp
        )

    /**
     * Button text for clearing the timestamp.
     */
    override val clearLabel: String
        get() = ResourceStrings.getString(
            context,
            R.string.clearTimestamp
        )
}
