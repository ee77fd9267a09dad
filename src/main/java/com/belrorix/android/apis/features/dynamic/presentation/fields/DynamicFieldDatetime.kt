/*
 * Backs a date-time form field with a picker dialog, on top of the shared controller base class.
 * doAction opens the picker and records the chosen instant, as epoch milliseconds, both in
 * timeInMillis and in fieldValue.selectedValues as a decimal string. It then emits a success
 * Resource holding the long formatted text. postInit restores timeInMillis from the record's
 * selectedValues, and onPreClear drops it. The presented getters derive their short and long texts
 * from that value.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.datetime.DateTimePicker
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView.Status
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.formatDatetimeLong
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.formatDatetimeShort
import com.belrorix.android.apis.utils.resource.Resource
import java.util.Calendar
import strings.ResourceStrings

class DynamicFieldDatetime(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldController(
    context ,
    parent ,
    viewLifecycleOwner ,
    onFocusLiveData ,
    onChangedAction ,
    resultLauncher
) {
    /**
     * A null value means nothing has been picked or restored, and presentedSuccessValue then falls
     * back to fieldRecord.value.
     */
    private var timeInMillis: Long? = null

    /**
     * The returned LiveData stays empty until a pick is made. Cancelling never sets it, and on a
     * mandatory field it reports an empty success straight through handleResult instead.
     */
    override fun doAction(it: View): LiveData<Resource<String>> {

        setStatus(Status.None)

        return MutableLiveData<Resource<String>>().apply {

            DateTimePicker(context, object : DateTimePicker.CancelCallback {
                override fun onCancel() {
                    if (isMandatory()) {
                        handleResult(view, Resource.success(""))
                    }
                }
            }).pickDateTime { calendarLocal: Calendar ->
                val ts = calendarLocal.timeInMillis
                timeInMillis = ts
                fieldRecord.fieldValue.selectedValues = ts.toString()

                // Newlines become spaces for the single-line result. presentedSuccessSecondValue
                // keeps the original line breaks.
                Resource.success(formatDatetimeLong(ts).replace('\n' , ' ')).let {
                    setStatus(Status.Progress)
                    value = it
                }
            }
        }
    }

    override val actionLabel: String get() = ResourceStrings.getString(context , R.string.setDatetime)
    override val clearLabel: String get() = ResourceStrings.getString(context , R.string.clearDatetime)

    override val imageResource: Int get() = R.drawable.ic_datetime
    /**
     * Failed texts mirror the success texts, so a failed upload still shows the chosen time.
     */
    override val presentedFailedSecondValue: String? get() = presentedSuccessSecondValue
    override val presentedFailedValue: String? get() = presentedSuccessValue
    override val presentedSuccessSecondValue: String? get() =
        timeInMillis?.let { formatDatetimeLong(it) }

    override val presentedSuccessValue: String? get() =
        timeInMillis?.let { formatDatetimeShort(it) } ?: fieldRecord.value

    override fun onPreClear(view: View) {
        timeInMillis = null
    }

    override fun postInit(view: View) {
        // A null or non-numeric string, such as "abc", makes toLongOrNull return null and leaves
        // timeInMillis unchanged.
        fieldRecord.selectedValues?.let {
            it.toLongOrNull()?.let { ts ->
                timeInMillis = ts
            }
        }
    }

    companion object {
        private const val LOG_TAG: String = "DynamicFieldDatetime"
    }

}
