/*
 * Shows a searchable multi-select list for a form field and reports the picks through a callback.
 * Options from the field record become Item objects held in two lists that share the same
 * instances. values keeps every option in its original order, while adapterValues is what the list
 * shows and is replaced by filter results. Tapping an item flips its shared flag, so selections
 * survive filtering. The caller gets the selected set on each tap, the full list on close or Done,
 * and the selected set again on detach.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.dynamic.model.FieldRecord

/**
 * The defaults give the no-argument constructor the system uses when it restores the fragment; such
 * a restored picker has neither its field nor its callback, so it takes itself off in onCreate.
 */
class MultiSelectFragmentDialog(
    context: Context? = null,
    val fieldRecord: FieldRecord = FieldRecord(),
    val callback: Callback = object : Callback {
        override fun onClose(items: List<Item>) {}
        override fun onItemsSelected(items: List<Item>) {}
        override fun onNothingSelected(items: List<Item>) {}
    }
) : Fragment() {

    // index is the option's position in the field record's list; isSelected is mutable and shared
    // by both lists.
    data class Item(val index: Int, val entry: FieldRecord.Value, var isSelected: Boolean)

    interface Callback {
        fun onClose(items: List<Item>)
        fun onItemsSelected(items: List<Item>)
        fun onNothingSelected(items: List<Item>)
    }

    // Holds every option for the picker's lifetime; selection reports and filtering start from
    // this list.
    val values = ArrayList<Item>()

    private val adapterValues = ArrayList<Item>()

    // Displays adapterValues but filters against values, so a search narrows the view without
    // dropping options.
    private val adapter: BaseAdapter = object : BaseAdapter(), Filterable {
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results = FilterResults()
                    val filteredRecords = ArrayList<Item>()
                    // A null constraint yields an empty result. An empty string matches every
                    // option whose text is set, since contains with an empty string is true.
                    // Matching ignores case, so "re" matches "Red".
                    constraint?.let {
                        values.forEach { record ->
                            val ret = record.entry.value?.let {
                                record.entry?.value?.contains(constraint, true)
                            } ?: false
                            if (ret) {
                                filteredRecords.add(record)
                            }
                        }
                    }
                    results.values = filteredRecords
                    results.count = filteredRecords.size
                    return results
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    results?.let {
                        adapterValues.clear()
                        adapterValues.addAll(results.values as  List<Item>)
                        // Filtered rows are ordered by orderId, whereas the initial rows keep the
                        // field record's order.
                        adapterValues.sortBy { it.entry.orderId }
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun getItem(position: Int): Item {
            return adapterValues[position]
        }

        // Uses the option's orderId as the row id, or -1 for a position past the end of the shown
        // list.
        override fun getItemId(position: Int): Long {
            if (position < adapterValues.size) {
                return adapterValues[position].entry.orderId.toLong()
            }
            return -1
        }

        override fun getCount(): Int {
            return adapterValues.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Rows may be reused, so background and check icon are set on every call to clear the
            // previous row's state.
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.dynamic_field_dropdown_item, null)
            view.tag = adapterValues[position]

            val background = if (adapterValues[position].isSelected)  R.color.selectedItemBackground else R.color.white
            view.setBackgroundColor(resources.getColor(background, null))

            val imageView = view.findViewById<ImageView>(R.id.dynamicFieldDropItemStatusImageView)
            imageView.visibility = if (adapterValues[position].isSelected) View.VISIBLE else View.GONE
            val textView = view.findViewById<TextView>(R.id.dynamicFieldSpinnerTextViewItem)

            textView.text = adapterValues[position].entry.value
            return view
        }
    }

    init {
        fieldRecord.values?.let {
            for ((index, value) in it.withIndex()) {
                val item = Item(index, value, false)
                adapterValues.add(item)
                values.add(item)
            }
        }
        // Positions take priority over text: "2|5" marks the options with orderId 3 and 6. A token
        // that is not a number is read as 0 and marks orderId 1. "-1" or an empty value falls
        // through to matching by text.
        if (!fieldRecord.selectedValues.isNullOrEmpty() && fieldRecord.selectedValues != "-1") {
            // Selected values are '|'-separated positions matching orderId - 1
            fieldRecord.selectedValues?.split("|")?.forEach {
                try {
                    if (!it.isNullOrEmpty()) {
                        val selectedIndex =  (it.trim().toString()).toIntOrNull() ?: 0
                        selectedIndex?.let {
                            values.firstOrNull { (it.entry.orderId - 1) == selectedIndex }?.let { it.isSelected = true }
                        }
                    }
                } catch (e: NumberFormatException) {
                }
            }
        } else {
            // Compares each trimmed piece with option text exactly, so "Red| Blue" selects Red and
            // Blue.
            fieldRecord.value?.split("|")?.forEach { selected ->
                try {
                    values.firstOrNull { it.entry.value == selected.trim().toString() }?.let { it.isSelected = true }
                } catch (e: NumberFormatException) {
                }
            }
        }
    }

    // Returns null when the field has no value, -1 when no option's text equals it, or else the
    // zero-based position of the first match. With options A, B, C and value "B" the result is 1.
    private fun getSelectedIndex(): Int? {
        var index = 0
        var selectedIndex: Int? = -1
        fieldRecord.value?.let { value ->
            fieldRecord.values?.forEach {
                if (it.value == value) {
                    selectedIndex = index
                    return@let
                }
                index++
            }
        } ?: return null
        return selectedIndex
    }

    private fun onItemSelected(position: Int) {
        val item = adapterValues[position]
        // Flips the shared Item, so the change is also seen in values and in the next report.
        item.isSelected = !item.isSelected
        adapter.notifyDataSetChanged()

        // Reports from values rather than the shown rows, so selections hidden by the current
        // search are still included.
        callback.onItemsSelected(values.filter { it.isSelected })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state marks a recreated instance; popping the back stack here keeps it
        // from showing with an empty field.
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dynamic_field_single_select, null, false)
        // Copies the current text and positions into fieldValue before selectedValues is replaced
        // below by the single position from getSelectedIndex.
        fieldRecord.fieldValue.value = fieldRecord.value
        fieldRecord.fieldValue.selectedValues = fieldRecord.selectedValues

        view.findViewById<ImageView>(R.id.singleSelectCloseImageView).setOnClickListener {
            // Closing passes every option with its flags, not only the selected ones.
            callback.onNothingSelected(values)
        }

        view.findViewById<TextView>(R.id.dynamicFieldTitleTextView).text = fieldRecord.title
        val listView = view.findViewById<ListView>(R.id.dynamicFieldListView)

        listView.adapter = adapter
        adapter.notifyDataSetChanged()

        val fieldEditText = view.findViewById<EditText>(R.id.dynamicFieldEditText)
        fieldEditText.setText("")
        fieldEditText.setOnEditorActionListener { textView, actionID, keyEvent ->
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                callback.onNothingSelected(values)
                return@setOnEditorActionListener true
            }
            false
        }

        // Skipped when the field has no value; otherwise stores the matched position, or -1 when
        // nothing matched.
        getSelectedIndex()?.let {
            fieldRecord.selectedValues = it.toString()
            fieldRecord.fieldValue.selectedValues = it.toString()
        }

        if (fieldRecord.isautocomplete == true) {
            fieldEditText.visibility = View.VISIBLE
            fieldEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Each edit reruns the filter on the full text; clearing the box shows every
                // option that has text again.
                override fun afterTextChanged(s: Editable?) {
                    val filterable = adapter as Filterable
                    s?.let { filterable.filter.filter(it.toString()) }
                }
            })
        } else {
            fieldEditText.visibility = View.GONE
        }

        listView.onItemClickListener = OnItemClickListener { _, _, position, _ ->
            onItemSelected(position)
        }
        return view
    }

    override fun onDetach() {
        // Hands the caller the final selection whenever the picker leaves its host, however it was
        // closed.
        callback.onClose(values.filter { it.isSelected })
        super.onDetach()
    }

    companion object {
        const val TAG = "SingleSelectFragmentDialog"
    }
}
