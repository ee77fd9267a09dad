/*
 * Shows a form field whose answer is a set of choices, drawn as removable chips inside a container
 * that opens a selection dialog fragment when tapped. bind rebuilds the chips from the dialog's
 * item list. The dialog callbacks, chip close icons and the clear button all change isSelected
 * flags on those items and then rewrite fieldRecord. Unless the mandatory check stops it, the
 * record goes to onChangedAction, and the returned status feeds handleStatus. handleStatus
 * recolours the container, chips and arrow and shows or hides the error row through showError.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord
import com.belrorix.android.apis.features.dynamic.presentation.DynamicFormActivityResultLauncher
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.MultiSelectFragmentDialog
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.MultiSelectFragmentDialog.Callback
import com.belrorix.android.apis.features.dynamic.presentation.fields.helpers.MultiSelectFragmentDialog.Item

import ui.units.ActivityHelper

import strings.ResourceStrings

class DynamicFieldMultiSelect(
    context: Context,
    parent: ViewGroup,
    viewLifecycleOwner: LifecycleOwner,
    onFocusLiveData: MutableLiveData<FieldRecord>,
    onChangedAction: (FieldRecord) -> LiveData<AbstractDynamicFieldView.Status>,
    resultLauncher: DynamicFormActivityResultLauncher
) : AbstractDynamicFieldView(context, parent, viewLifecycleOwner, onFocusLiveData, onChangedAction, resultLauncher) {

    /**
     * Items of the selection dialog. bind assigns this list from the dialog, and onChange and the
     * chip close handler read the isSelected flags here.
     */
    private var values = arrayListOf<MultiSelectFragmentDialog.Item>()

    companion object {
        const val LOG_TAG = "DynamicFieldMultiSelect"
    }

    private val showPopupImageView: ImageView
    private val selectTextView: TextView

    /**
     * Root of the inflated layout. Every later lookup by id starts from it, and it is what the
     * base class receives as view.
     */
    val spinnerContainerView: View

    override val view: View
        get() = spinnerContainerView

    init {
        // Inflated without attaching to parent, so whoever places view in the form adds it. The
        // base class's mandatory, status and clear views go into their slots here.
        val view = LayoutInflater.from(context).inflate(R.layout.dynamic_field_multiselect, parent, false)
        view.findViewById<LinearLayout>(R.id.mandatoryContainerLayout).addView(mandatoryView)
        view.findViewById<LinearLayout>(R.id.statusContainerLayout).addView(statusView)
        view.findViewById<LinearLayout>(R.id.clearContainerLayout).addView(clearView)

        val linearLayout = view.findViewById<LinearLayout>(R.id.chipGroupContainer)
        linearLayout.setBackgroundResource(R.drawable.dynamic_field_background_success)

        showPopupImageView = view.findViewById(R.id.showPopupImageView)
        selectTextView = view.findViewById(R.id.selectTextView)

        spinnerContainerView = view
    }

    /**
     * Sets up the clear action on the base class's clearView. The view argument is only used to
     * find the chip group.
     */
    private fun clearActionInit(view: View) {
        val tv = clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView)
        tv.setTextColor(tv.context.resources.getColorStateList(R.color.dropdown_clear_tint, null))
        // Starts enabled only when the record already has a value. addChipToGroup enables it again
        // whenever a chip is added.
        tv.setEnabled(!TextUtils.isEmpty(this.fieldRecord.value))
        tv.setOnClickListener {
            tv.isEnabled = false
            // Publishing the record marks this field as focused, and bind's focus observer then
            // activates its container.
            this.onFocusLiveData.value = this.fieldRecord
            // Each chip's tagged Item is unselected before the chips are removed, so those items
            // no longer count as chosen when values is read again.
            val view = view.findViewById<ChipGroup>(R.id.chipGroup)
            (0..view.childCount).forEach {
                (view.getChildAt(it) as? Chip)?.run {
                    (this.tag as Item).isSelected = false
                }
            }
            view.removeAllViews()
            selectTextView.visibility = View.VISIBLE
            // All four value fields are blanked together so fieldRecord and fieldValue stay equal.
            this.fieldRecord.selectedValues = ""
            this.fieldRecord.fieldValue.selectedValues = ""
            this.fieldRecord.value = ""
            this.fieldRecord.fieldValue.value = ""
            // When checkMandatory returns true, it has already shown the mandatory error and
            // nothing is sent. Otherwise the cleared record goes to onChangedAction.
            if (!this.checkMandatory()) {
                setStatus(Status.Progress)
                this.onChangedAction.invoke(this.fieldRecord).observe(viewLifecycleOwner) { status ->
                    handleStatus(status)
                }
            }
        }
    }

    /**
     * Only Success gets the success background and colours, while Progress, Fail and Mandatory all
     * get the fail styling. The message is fieldIsMandatory for Mandatory and fieldUploadFailed
     * for every other status. showError decides whether it is visible.
     */
    private fun handleStatus(status: Status) {
        setStatus(status)
        val view = spinnerContainerView
        val sg = view.findViewById<ChipGroup>(R.id.chipGroup)
        val linearLayout = view.findViewById<LinearLayout>(R.id.chipGroupContainer)
        linearLayout.setBackgroundResource(if (status == Status.Success) R.drawable.dynamic_field_background_success else R.drawable.dynamic_field_background_fail)

        (0..sg.childCount).forEach {
            val view = sg.getChildAt(it)
            // Children that are not chips, and null results from getChildAt, are skipped by this
            // check.
            if (view is Chip) {
                view.closeIconTint =
                    context.resources.getColorStateList(if (status == Status.Success) R.color.tealish else R.color.light_red, null)
                view.chipStrokeColor =
                    context.resources.getColorStateList(
                        if (status == Status.Success) R.color.dynamic_field_multiselect_color_success else R.color.dynamic_field_multiselect_color_fail,
                        null
                    )
                view.chipBackgroundColor =
                    context.resources.getColorStateList(
                        if (status == Status.Success) R.color.chipBackgroundSuccess else R.color.chipBackgroundFail,
                        null
                    )
                view.isActivated = true
            }
        }
        linearLayout.isActivated = true
        showPopupImageView.imageTintList =
            context.resources.getColorStateList(if (status == Status.Success) R.color.tealish else R.color.light_red, null)

        this.showError(
            status, if (status == Status.Mandatory) ResourceStrings.get(context, R.string.fieldIsMandatory)
            else ResourceStrings.get(
                context, R.string.fieldUploadFailed
            )
        )
    }

    /**
     * Returns isMandatory() from the base class. When that is true, it sets Fail and then
     * Mandatory through handleStatus, which also shows the mandatory message. Callers send a
     * change only when it returns false.
     */
    internal fun checkMandatory(): Boolean {
        val isMapped = isMandatory()
        if (isMapped) {
            setStatus(Status.Fail)
            handleStatus(Status.Mandatory)
        }
        return isMapped
    }

    /**
     * Writes the current selection into fieldRecord and submits it. Both strings come from values,
     * not from the items argument, and follow that list's order. Example: with items of orderId 1
     * and 3 and entry values A and C selected, selectedValues becomes "0|2" and value becomes
     * "A|C". With nothing selected, both are empty.
     */
    internal fun onChange(items: List<Item>) {
        setStatus(Status.Progress)
        this.fieldRecord.selectedValues = values.filter { it.isSelected == true }.map { it.entry.orderId - 1 }.joinToString(separator = "|")
        this.fieldRecord.fieldValue.selectedValues = this.fieldRecord.selectedValues
        this.fieldRecord.value = values.filter { i -> i.isSelected == true }.map { it.entry.value }.joinToString(separator = "|")
        this.fieldRecord.fieldValue.value = this.fieldRecord.value
        this.fieldRecord.fieldValue.selectedValues = this.fieldRecord.selectedValues
        // Progress was set first, so a failed mandatory check replaces it with Mandatory and
        // nothing is submitted.
        if (!this.checkMandatory()) {
            this.onChangedAction.invoke(this.fieldRecord).observe(viewLifecycleOwner) { status ->
                handleStatus(status)
            }
        }
    }

    /**
     * Does nothing if the layout has no error container.
     */
    private fun showError(status: Status, message: String) {
        val view = spinnerContainerView
        val linearLayout = view.findViewById<LinearLayout>(R.id.dynamicFieldErrorContainer)
        linearLayout?.let { llView ->
            llView.visibility = if (status == Status.Fail || status == Status.Mandatory) View.VISIBLE else View.GONE
            val tv = llView.findViewById<TextView>(R.id.dynamicFieldErrorTextView)
            tv.text = message
            val button = llView.findViewById<TextView>(R.id.dynamicFieldTryAgainTextView)
            button.text = ResourceStrings.get(button.context, R.string.fieldUploadAgain)
            // The retry button is hidden only for Mandatory. INVISIBLE keeps its space in the row.
            button.visibility = if (status != Status.Mandatory) View.VISIBLE else View.INVISIBLE
            // Each call replaces the listener. A tap re-focuses this field and resubmits the
            // unchanged record.
            button.setOnClickListener {
                this.onFocusLiveData.value = this.fieldRecord
                setStatus(Status.Progress)
                this.onChangedAction.invoke(this.fieldRecord).observe(viewLifecycleOwner) { status ->
                    handleStatus(status)
                }
            }
        }
    }

    /**
     * Clears values and existing chips first, so repeated binds do not duplicate chips. It then
     * copies value and selectedValues into fieldValue and wires the dialog.
     */
    override fun bind() {
        values.clear()
        val sg = spinnerContainerView.findViewById<ChipGroup>(R.id.chipGroup)
        sg.removeAllViews()
        this.fieldRecord.fieldValue.value = this.fieldRecord.value
        this.fieldRecord.fieldValue.selectedValues = this.fieldRecord.selectedValues
        spinnerContainerView.findViewById<TextView>(R.id.dynamicFieldSpinnerTitle).text = this.fieldRecord.title ?: ""
        val chipGroup = spinnerContainerView.findViewById<ChipGroup>(R.id.chipGroup)
        val linearLayout = spinnerContainerView.findViewById<LinearLayout>(R.id.chipGroupContainer)
        // The container stays activated only while the focused record has this field's id.
        onFocusLiveData.observe(viewLifecycleOwner) { field ->
            linearLayout.isActivated = field.id == fieldRecord.id
        }

        val multiSelectDialog = MultiSelectFragmentDialog(context, fieldRecord, object : Callback {
            // Closing the dialog only re-checks the mandatory rule.
            override fun onClose(items: List<Item>) {
                checkMandatory()
            }

            // Rebuilds every chip from the selected items, then submits through onChange.
            override fun onItemsSelected(items: List<Item>) {
                chipGroup.removeAllViews()
                val selected = items.filter { it.isSelected == true }
                selectTextView.visibility = if (selected.isEmpty()) View.VISIBLE else View.GONE
                selected.forEach {
                    addChipToGroup(it, chipGroup)
                }
                onChange(items)
            }

            // An empty selection closes the dialog by popping the back stack, hides the keyboard
            // and re-checks the mandatory rule.
            override fun onNothingSelected(items: List<Item>) {
                ActivityHelper.hideKeyboard(this@DynamicFieldMultiSelect.resultLauncher.activity)
                this@DynamicFieldMultiSelect.resultLauncher.supportFragmentManager?.popBackStack()
                checkMandatory()
            }
        })
        // A tap focuses this field, activates the container and arrow, and adds the dialog over
        // mainContentContainer on the back stack. Nothing happens when supportFragmentManager is
        // null.
        linearLayout.setOnClickListener {
            onFocusLiveData.value = this.fieldRecord
            linearLayout.isActivated = true
            showPopupImageView.isActivated = true
            this.resultLauncher.supportFragmentManager?.beginTransaction()
                ?.add(R.id.mainContentContainer, multiSelectDialog, "SingleSelectFragmentDialog")
                ?.addToBackStack("SingleSelectFragmentDialog")?.commit()
        }
        // Restores chips for items the dialog list already marks selected. The placeholder text
        // shows only when there are none.
        values = multiSelectDialog.values
        val selectedItems = values.filter { it.isSelected }
        selectTextView.visibility = if (selectedItems.isEmpty()) View.VISIBLE else View.GONE
        selectedItems.forEach {
            addChipToGroup(it, chipGroup)
        }
        // Runs after the chips are restored, so the clear action's enabled state ends up following
        // fieldRecord.value rather than the chips just added.
        clearActionInit(spinnerContainerView)
    }

    override fun hasValue(): Boolean {
        // A null or empty value counts as no value.
        return !TextUtils.isEmpty(this.fieldRecord.value)
    }

    /**
     * Adds one removable chip and keeps the Item in its tag, so the close icon and the clear
     * action can unselect it. The chip goes into the group found under spinnerContainerView, while
     * the close handler removes it from the chipGroup argument; bind and the dialog callback both
     * pass that same group.
     */
    internal fun addChipToGroup(item: Item, chipGroup: ChipGroup) {
        clearView.findViewById<TextView>(R.id.dynamicFieldClearTextView).setEnabled(true)
        val inflater =
            LayoutInflater.from(context).inflate(R.layout.dynamic_field_custom_chip, null)
        val chip = inflater as Chip
        chip.tag = item
        chip.text = item.entry.value
        chip.isCloseIconVisible = true
        chip.setChipIconTintResource(R.color.tealish)
        chip.isCheckable = false
        spinnerContainerView.findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
        spinnerContainerView.invalidate()
        // Removing a chip unselects its item and shows the placeholder when no item in values
        // stays selected. It then submits the reduced selection through onChange.
        chip.setOnCloseIconClickListener {
            val removedItem = chip.tag as Item
            removedItem.isSelected = false
            chipGroup.removeView(chip)
            selectTextView.visibility =
                if (values.filter { i -> i.isSelected == true }.isEmpty()) View.VISIBLE else View.GONE

            onChange(values)
        }
    }
}
