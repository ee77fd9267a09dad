/*
 * Shows a searchable list of items and reports taps to a listener. Callers chain addItem and
 * withListFragmentListener before the view is built. onCreateView then gives dataItems and the
 * current item to a single cached adapter, which highlights the current item and fills in each
 * item's end annotation. Typing in the search bar sets the adapter's filter. A click maps the
 * filtered row back to the item's index in dataItems before calling onItemSelected.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.utils.spinner.ObjectSpinnerAdapter
import ui.units.ActivityHelper

open class MusListFragment<T : MusListFragment.MusListDataItem> : MusSubFragment()
{
	/**
	 * Created on the first onCreateView and reused on later ones, so a rebuilt view gets the same
	 * adapter instance.
	 */
	private var listScreenAdapter: MusListDataItemDropdownAdapter<T>? = null
	private var currentItem: T? = null
	/**
	 * Handed to the adapter on every onCreateView, so items added after that show up only when the
	 * view is built again.
	 */
	var dataItems = ArrayList<T>()
	/**
	 * Defaults to a no-op listener, so taps are ignored until withListFragmentListener is called.
	 */
	var listFragmentListener: ListFragmentListener<T> =
		object : ListFragmentListener<T> {
			override fun dismiss(listFragment: MusListFragment<*>) {}
			override fun onItemSelected(
				fragment: MusListFragment<*>, position: Int, item: T) {}
		}


	open class MusListDataItem (
		val caption:String,
		val endAnnotation:String,
		val isEnabled:Boolean
	)

	/**
	 * Sets only the field; the adapter's highlight changes on the next onCreateView.
	 */
	fun setCurrentItem(currentItem: T) {this.currentItem = currentItem}

	/**
	 * Returns this so calls can be chained: addItem(a).addItem(b) leaves a as the current item and
	 * dataItems as [a, b].
	 */
	fun addItem(item: T):MusListFragment<T> {
		// The first item added becomes the current one
		if (currentItem == null) {
			this.currentItem = item
		}
		this.dataItems.add(item)
		return this
	}

	fun withListFragmentListener(
		listFragmentListener: ListFragmentListener<T>
	):MusListFragment<T> {
		this.listFragmentListener = listFragmentListener
		return this
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
	): View? {
		val hostActivity = activity
		// Without a host activity, no view is built and null is returned.
		return if (hostActivity != null) {
			val root = inflater.inflate(
				R.layout.mus_search_list, container, false)
			val listView = root.findViewById<ListView>(R.id.musListFragmentList)

			var adapter: MusListDataItemDropdownAdapter<T>?
			if (listScreenAdapter == null) {
				listScreenAdapter = MusListDataItemDropdownAdapter(hostActivity)
				adapter = listScreenAdapter
			} else {
				adapter = listScreenAdapter
			}
			// Both branches leave listScreenAdapter set, so the non-null assertion holds.
			adapter!!.setDataSet(dataItems)
			// A null current item leaves the adapter's earlier highlight as it was, because the
			// adapter's setCurrentItem ignores null.
			adapter.setCurrentItem(currentItem)
			listView.adapter = adapter
			listView.setOnItemClickListener(ListListener())
			val searchBar = root.findViewById<EditText>(R.id.musListFragmentSearchBar)
			searchBar.addTextChangedListener(object : TextWatcher {
				override fun afterTextChanged(s: Editable) {}
				override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
				override fun onTextChanged(filter: CharSequence, start: Int, before: Int, count: Int) {
					// Every text change refilters with the whole search text, not just the changed
					// part.
					adapter.setFilter(filter.toString())
				}
			})
			// Hide the keyboard once the search bar loses focus
			searchBar.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
					if (!hasFocus) {
						ActivityHelper.hideKeyboard(hostActivity)
					}
				}
			root
		} else {
			null
		}
	}

	/**
	 * onCreateView attaches this only as a click listener; both callbacks go through handleClick.
	 */
	private inner class ListListener: AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
		private fun handleClick(position: Int) {
			val listener = listFragmentListener
			val fragment = this@MusListFragment
			// The item is taken from the filtered adapter and reported with its index in dataItems.
			@Suppress("UNCHECKED_CAST")
			val item = fragment.listScreenAdapter?.getItem(position) as? T ?: return
			// Looks up by identity, not equality. If the filter leaves the third added item in row
			// 0, a tap on row 0 reports position 2. An item missing from dataItems is reported as
			// -1.
			listener.onItemSelected(fragment, fragment.dataItems.indexOfFirst { it === item }, item)
		}

		override fun onItemClick(
			parent: AdapterView<*>, view: View, position: Int, id: Long) {
			handleClick(position)
		}

		override fun onItemSelected(
			parent: AdapterView<*>, view: View, position: Int, id: Long) {
			handleClick(position)
		}

		override fun onNothingSelected(parent: AdapterView<*>) {}
	}

	interface ListFragmentListener<S: Any>
	{
		fun dismiss(listFragment: MusListFragment<*>)
		fun onItemSelected(listFragment: MusListFragment<*>, position: Int, selection: S)
	}

	/**
	 * Adds current-item colouring and end annotations to ObjectSpinnerAdapter, using caption as
	 * the main text.
	 */
	protected class MusListDataItemDropdownAdapter<T : MusListDataItem>
		(private val context:Context) : ObjectSpinnerAdapter<T>(context) {

		private var currentItem: T? = null

		// Highlights the current item and fills in the end annotation of each cell
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view = super.getView(position, convertView, parent)
			val text = view.findViewById<TextView>(R.id.curtainDropdownCellText)
			if (text != null) {
				// Compared by identity, so an equal but separate object is not coloured blue.
				if (getItem(position) === this.currentItem) {
					text.setTextColor(Color.BLUE)
				} else {
					text.setTextColor(ContextCompat.getColor(context, R.color.settingsTextColour))
				}
			}
			val annotation = view.findViewById<TextView>(R.id.curtainDropdownCellEndAnnotation)
			if (annotation != null) {
				annotation.text = (getItem(position) as MusListDataItem).endAnnotation
			}
			return view

		}

		fun setCurrentItem(item: T?) {
			if (item != null) currentItem = item
		}

		override fun getMainCaption(item: T): String {
			return item.caption
		}
	}

	companion object {
		private const val LOG_TAG = "MusListFrag"
	}
}
