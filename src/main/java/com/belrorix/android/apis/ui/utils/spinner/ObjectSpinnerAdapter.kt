/*
 * Backs a spinner with arbitrary objects: subclasses give each item's caption and may give an icon
 * URI, and both are drawn into one cell layout for the closed view and the dropdown. The adapter
 * keeps the full list and a filtered copy. Each mutator rebuilds the copy from the full list and
 * the current filter, then notifies observers, and getCount and getItem read only the copy.
 */
package com.belrorix.android.apis.ui.utils.spinner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.SpinnerAdapter
import android.widget.TextView
import app.image.ImageLoader
import com.belrorix.android.apis.R

abstract class ObjectSpinnerAdapter<T>(
    private val context: Context,
) : BaseAdapter(), SpinnerAdapter {

    private var iconImageCache: ImageLoader? = null

    /**
     * Full, unfiltered items; filteredData is derived from it on each change and is the only list
     * that positions index.
     */
    private var dataSet: ArrayList<T> = ArrayList()
    private var filteredData: List<T> = emptyList()
    private var filter: String? = null

    private fun filterDataByFilter(dataSet: List<T>, filter: String?): List<T> {
        return if (!filter.isNullOrEmpty()) {
            // Substring match on the caption, case-sensitive; a null or empty filter passes every
            // item through.
            dataSet.filter { getMainCaption(it).contains(filter) }
        } else {
            dataSet
        }
    }

    private fun obtainView(position: Int, convertView: View?): View {
        // Reuses the recycled cell when the spinner supplies one; otherwise inflates a fresh one
        // with no parent.
        val view =
            convertView ?: View.inflate(
                context,
                R.layout.mus_dropdown_cell,
                null
            )

        val dropdownText = view.findViewById<TextView>(R.id.curtainDropdownCellText)

        val item = getItem(position)

        dropdownText.text = getMainCaption(item)

        val dropdownIcon = view.findViewById<ImageView>(R.id.curtainDropdownCellIcon)
        val iconUri = getIconUri(item)
        val cache = iconImageCache

        // Both an icon URI and a loader are needed; otherwise the icon is INVISIBLE rather than
        // GONE, so it keeps its space in the row.
        if (!iconUri.isNullOrEmpty() && cache != null) {
            dropdownIcon.visibility = View.VISIBLE
            // The tag combines caption and position, e.g. caption "Alpha" at position 2 gives
            // "Alpha_2".
            dropdownIcon.tag = "${getMainCaption(item)}_$position"
            cache.display(
                iconUri,
                dropdownIcon,
            )
        } else {
            dropdownIcon.visibility = View.INVISIBLE
        }

        return view
    }

    override fun getCount(): Int {
        return filteredData.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return obtainView(position, convertView)
    }

    protected open fun getIconUri(item: T): String? {
        return null
    }

    override fun getItem(position: Int): T {
        return filteredData[position]
    }

    /**
     * Ids are filtered-list positions, so they shift when the filter or data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    protected abstract fun getMainCaption(item: T): String

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return obtainView(position, convertView)
    }

    /**
     * Prepends to the full list, then filters it again with the filter already set, so the spinner
     * shows the items that pass it.
     */
    fun insert(data: Collection<T>): ObjectSpinnerAdapter<*> {
        dataSet.addAll(0, data)
        filteredData = filterDataByFilter(dataSet, filter)
        notifyDataSetChanged()
        return this
    }

    fun setDataSet(dataSet: Collection<T>): ObjectSpinnerAdapter<*> {
        this.dataSet = ArrayList(dataSet)
        this.filteredData = filterDataByFilter(dataSet.toList(), filter)
        notifyDataSetChanged()
        return this
    }

    fun setFilter(filter: String?): ObjectSpinnerAdapter<T> {
        this.filter = filter ?: ""
        this.filteredData = filterDataByFilter(dataSet, filter)
        notifyDataSetChanged()
        return this
    }

    fun setIconImageCache(iconImageCache: ImageLoader): ObjectSpinnerAdapter<*> {
        this.iconImageCache = iconImageCache
        return this
    }
}
