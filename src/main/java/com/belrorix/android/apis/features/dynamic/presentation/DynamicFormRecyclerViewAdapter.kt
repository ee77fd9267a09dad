/*
 * RecyclerView adapter that shows each FieldRecord as a field view chosen by its type and gives
 * every view the same context, lifecycle owner, focus LiveData, change action and result launcher.
 * getItemViewType turns a record into a type id, onCreateViewHolder turns that id into a view
 * through getDynamicFieldView, and onBindViewHolder hands the record to the view. A Status
 * payload, sent for example by DynamicFormActivityResultLauncher.invoke through
 * notifyItemChanged(index, status), updates only the status of that row and skips a full doBind.
 * The adapter reads the fieldRecords list it was given, so changes to that list must be followed
 * by the matching notify call.
 */
package com.belrorix.android.apis.features.dynamic.presentation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.fields.AbstractDynamicFieldView
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldBarcode
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldCaptureImage
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldCheckbox
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldDatetime
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldDropdown
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldEditText
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldLabel
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldLocation
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldMultiSelect
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldRadioGroup
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldSignature
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldTextArea
import com.belrorix.android.apis.features.dynamic.presentation.fields.DynamicFieldTimestamp

class DynamicFormRecyclerViewAdapter(
    val context: Context,
    val fieldRecords: MutableList<FieldRecord>,
    val viewLifecycleOwner: LifecycleOwner,
    val onFocusLiveData: MutableLiveData<FieldRecord>,
    val onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    val resultLauncher: DynamicFormActivityResultLauncher
) : RecyclerView.Adapter<DynamicFormRecyclerViewAdapter.DynamicFormRecyclerViewHolder>() {

    /**
     * Dropdown records are split by ismulti. A Dropdown with ismulti true gets MultiSelect.id, and
     * one with ismulti false or null keeps Dropdown.id. Any other type uses its own id, so two
     * types with the same id would share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (fieldRecords[position].fieldType == FieldRecord.FieldType.Dropdown) {
            if (fieldRecords[position].ismulti == true) {
                FieldRecord.FieldType.MultiSelect.id
            } else {
                FieldRecord.FieldType.Dropdown.id
            }
        } else {
            fieldRecords[position].fieldType.id
        }
    }

    /**
     * Ids are checked in order and the first match wins. An id that matches none of the branches
     * falls back to a Label view.
     */
    private fun getDynamicFieldView(parent: ViewGroup, viewType: Int): AbstractDynamicFieldView {
        return if (viewType == FieldRecord.FieldType.Label.id) {
            DynamicFieldLabel(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.TextBox.id) {
            DynamicFieldEditText(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Checkbox.id) {
            DynamicFieldCheckbox(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Radio.id) {
            DynamicFieldRadioGroup(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Dropdown.id) {
            DynamicFieldDropdown(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.MultiSelect.id) {
            DynamicFieldMultiSelect(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Location.id) {
            DynamicFieldLocation(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.TextArea.id) {
            DynamicFieldTextArea(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Timestamp.id) {
            DynamicFieldTimestamp(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Datetime.id) {
            DynamicFieldDatetime(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Signature.id) {
            DynamicFieldSignature(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Image.id) {
            DynamicFieldCaptureImage(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else if (viewType == FieldRecord.FieldType.Barcode.id) {
            DynamicFieldBarcode(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        } else {
            DynamicFieldLabel(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher)
        }
    }

    override fun getItemCount(): Int {
        return fieldRecords.size
    }

    /**
     * fieldTypeId is the view type returned by getItemViewType, so a MultiSelect id can come from
     * a Dropdown record.
     */
    override fun onCreateViewHolder(parent: ViewGroup, fieldTypeId: Int): DynamicFormRecyclerViewHolder {
        return DynamicFormRecyclerViewHolder(getDynamicFieldView(parent, fieldTypeId))
    }

    /**
     * Used for the first bind of a row and for any notify call that carries no payload.
     */
    override fun onBindViewHolder(holder: DynamicFormRecyclerViewHolder, position: Int) {
        val fieldRecord = fieldRecords[position]
        holder.dynamicFieldView.doBind(fieldRecord)
    }

    /**
     * RecyclerView can merge several payloads into one list, and only the first one is read here,
     * cast to Status. When the list is empty, firstOrNull gives null and the full bind runs.
     */
    override fun onBindViewHolder(
        holder: DynamicFormRecyclerViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        (payloads.firstOrNull() as AbstractDynamicFieldView.Status?)?.let {
            // setStatus is called before onStatus, both with the same status object.
            holder.dynamicFieldView.setStatus(it)
            holder.dynamicFieldView.onStatus(it)
        } ?: onBindViewHolder(holder, position)
    }

    inner class TestViewHolder(val contentView: View) : RecyclerView.ViewHolder(contentView)
    /**
     * The holder keeps the field view object so that a recycled row can be rebound to a new
     * record, while RecyclerView itself only sees the inner view.
     */
    inner class DynamicFormRecyclerViewHolder(val dynamicFieldView: AbstractDynamicFieldView) :
        RecyclerView.ViewHolder(dynamicFieldView.view)
}
