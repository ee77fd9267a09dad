/*
 * A base spinner adapter that keeps its own list of items and draws each row as a single styled
 * text line. Subclasses supply only the caption through captionOf. The list is replaced as a whole
 * by set().
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrorix.android.apis.R

abstract class LocationsSpinnerAdapter<T> : BaseAdapter() {

    private val data = ArrayList<T>()

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): T {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position, so ids are not stable across set() calls.
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Reuses convertView when one is given, otherwise inflates the row layout.
        val textView = if (convertView == null)
            View.inflate(parent.context, R.layout.dropdown_simple_text, null)
        else
            convertView
        // The background is reset on every bind, but text colour and size are set only on fresh
        // inflation, since recycled rows already carry them.
        textView.setBackgroundColor(ContextCompat.getColor(textView.context, R.color.settingsSpinnerColour))
        val textView1 = textView.findViewById<TextView>(R.id.spinnerTextView)
        if (convertView == null) {
            textView1.setTextColor(ContextCompat.getColor(parent.context, R.color.settingsTextColour))
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        textView1.text = captionOf(position, getItem(position))
        return textView
    }

    internal abstract fun captionOf(position: Int, item: T): String

    /**
     * Copies the items, so later changes to the caller's collection have no effect until set() is
     * called again.
     */
    fun set(items: Collection<T>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }
}
