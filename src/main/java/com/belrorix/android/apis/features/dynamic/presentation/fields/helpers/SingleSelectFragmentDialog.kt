/*
 * Shows a field's values in a list, optionally narrowed by typed text, and writes the tapped value
 * back into fieldRecord and its fieldValue. The init block copies fieldRecord.values into two
 * lists of Item: values keeps every entry, and adapterValues holds the rows currently shown, which
 * the filter replaces. onCreateView wires up the list, the close icon and the text box, and a row
 * tap goes through onItemSelected, which updates the record and calls the callback. The stored
 * selection is an index kept as a string in selectedValues, which onCreateView, getView and
 * onItemSelected all read or write.
 */
package com.belrorix.android.apis.features.dynamic.presentation.fields.helpers

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * Fragment that lists the field's values for a single choice and writes the pick back into
 * fieldRecord. The context is used to inflate rows. The defaults give the no-argument constructor
 * the system uses when it restores the fragment; such a restored picker has neither its field nor
 * its callback, so it takes itself off in onCreate.
 */
class SingleSelectFragmentDialog(
    context: Context? = null,
    val fieldRecord: FieldRecord = FieldRecord(),
    val callback: Callback = object : Callback {
        override fun onItemSelected() {}
        override fun onNothingSelected() {}
        override fun onClose() {}
    }
) : Fragment() {
    // onItemSelected fires only when a tap changes the stored pick, onNothingSelected fires when
    // the close icon is tapped, and onClose fires whenever the fragment detaches.
    interface Callback {
        fun onItemSelected()
        fun onNothingSelected()
        fun onClose()
    }

    // Rows currently shown. It starts equal to values in source order, and after any filter pass
    // it holds the matches sorted by orderId.
    internal val adapterValues = ArrayList<Item>()
    // Every entry in source order, filled once in init. The filter always searches this list.
    internal val values = ArrayList<Item>()

    companion object {
        const val TAG = "SingleSelectFragmentDialog"
    }

    private val adapter = object : BaseAdapter(), Filterable {
        override fun getCount() = adapterValues.size

        override fun getItem(position: Int): Item {
            return adapterValues[position]
        }

        override fun getItemId(position: Int): Long {
            // Uses the entry's orderId as the row id, with -1 for a position past the end.
            return if (position < adapterValues.size) adapterValues[position].entry.orderId.toLong() else -1
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater
                .from(context)
                .inflate(R.layout.dynamic_field_dropdown_item, null)
            view.tag = adapterValues[position]
            // The stored selection is parsed as an int. If it is null or not numeric it becomes
            // -1, so no row is highlighted. It is matched against the row item's index in
            // the full list of values, so filtering does not shift it.
            val selectedIndex = fieldRecord.fieldValue.selectedValues?.toIntOrNull() ?: -1
            view.setBackgroundColor(
                resources.getColor(
                    if (selectedIndex == adapterValues[position].index) R.color.selectedItemBackground else R.color.white,
                    null
                )
            )
            view.findViewById<ImageView>(R.id.dynamicFieldDropItemStatusImageView).apply {
                this.visibility = if (selectedIndex == adapterValues[position].index) View.VISIBLE else View.GONE
            }
            view.findViewById<TextView>(R.id.dynamicFieldSpinnerTextViewItem).apply {
                this.text = adapterValues[position].entry.value
            }
            return view
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results = FilterResults()
                    // A null constraint yields no rows. Matching is a case-insensitive substring
                    // test, so entries with a null value never match and an empty string matches
                    // every other entry.
                    val filteredValues = constraint?.let {
                        values.filter { it.entry.value?.contains(constraint, true) == true }
                    } ?: listOf()
                    results.values = ArrayList<Item>(filteredValues)
                    results.count = filteredValues.size
                    return results
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    results?.let {
                        adapterValues.clear()
                        // Android runs performFiltering off the main thread and this method on it,
                        // so adapterValues is replaced here rather than during filtering.
                        adapterValues.addAll(it.values as List<Item>)
                        adapterValues.sortBy { it.entry.orderId }
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    init {
        fieldRecord.values?.apply {
            this.withIndex().forEach {
                Item(
                    index = it.index,
                    entry = it.value,
                    isSelected = false
                ).also {item ->
                    adapterValues.add(item)
                    values.add(item)
                }
            }
        }
    }

    data class Item(val index: Int, val entry: FieldRecord.Value, var isSelected: Boolean)

    // Returns the position in fieldRecord.values of the first entry whose value equals
    // fieldRecord.value. It returns null when either is null and -1 when nothing matches.
    private fun getSelectedIndex(): Int? {
        val selectedValue = fieldRecord.value
        return selectedValue?.let { v ->
            fieldRecord.values?.let { values ->
                values.indexOfFirst { it.value == v }
            }
        }
    }

    private fun onItemSelected(entry: Item) {
        // A tap on the row that is already selected changes nothing and fires no callback. The
        // pick is stored as orderId - 1, the form getView compares with each row's index: an entry
        // with orderId 3 is stored as "2" and highlights the row whose index is 2.
        if (fieldRecord.fieldValue.selectedValues?.toIntOrNull() != entry.entry.orderId - 1) {
            fieldRecord.selectedValues = "${entry.entry.orderId-1}"
            fieldRecord.fieldValue.selectedValues = fieldRecord.selectedValues
            fieldRecord.value = entry.entry.value
            fieldRecord.fieldValue.value = fieldRecord.value
            callback.onItemSelected()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dynamic_field_single_select, null, false)
        // Seeds fieldValue from the record, so getView and onItemSelected compare against the
        // record's current pick.
        fieldRecord.fieldValue.value = fieldRecord.value
        fieldRecord.fieldValue.selectedValues = fieldRecord.selectedValues

        // Only notifies the callback; the fragment does not remove itself here.
        view.findViewById<ImageView>(R.id.singleSelectCloseImageView).setOnClickListener {
            callback.onNothingSelected()
        }

        view.findViewById<TextView>(R.id.dynamicFieldTitleTextView).apply {
            text = fieldRecord.title ?: ""
        }

        view.findViewById<ListView>(R.id.dynamicFieldListView).run {
            adapter = this@SingleSelectFragmentDialog.adapter
            this@SingleSelectFragmentDialog.adapter.notifyDataSetChanged()
        }

        val autoComplete = view.findViewById<EditText>(R.id.dynamicFieldEditText).apply {
            // The text is cleared before the watcher is attached, so clearing it does not run a
            // filter.
            setText("")
        }
        val selectedIndex = getSelectedIndex()
        // When the record has a value, its position found by value replaces the stored
        // selectedValues. A -1 from no match leaves every row unhighlighted.
        if (selectedIndex != null) {
            fieldRecord.selectedValues = "$selectedIndex"
            fieldRecord.fieldValue.selectedValues = "$selectedIndex"
        }
        if (fieldRecord.isautocomplete == true) {
            autoComplete.visibility = View.VISIBLE
            autoComplete.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    val filterable = adapter as Filterable
                    if (s != null) {
                        // Each edit filters the full list again, so deleting characters widens the
                        // results.
                        filterable.filter.filter(s.toString())
                    }
                }
            })
        } else {
            autoComplete.visibility = View.GONE
        }

        // The click position indexes adapterValues, the filtered list, so the chosen Item is the
        // one shown in that row.
        view.findViewById<ListView>(R.id.dynamicFieldListView).setOnItemClickListener {
            _, _, position, _ ->
            adapterValues[position].apply { onItemSelected(this) }
        }

        return view
    }

    override fun onDetach() {
        // Runs on every detach, including the one after a restored instance pops itself in
        // onCreate.
        callback.onClose()
        super.onDetach()
    }
}
