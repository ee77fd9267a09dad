/*
 * Backs a location autocomplete dropdown with results pushed from
 * ReporterViewModel.listPlaceFounded instead of filtering locally. Each status update replaces the
 * shared list and adds one placeholder result on empty or failed searches. getView turns that
 * placeholder into a no-results row, while real results get the address layout filled by initView.
 * The custom filter hands back the list as it stands, so typed text never narrows it.
 */
package com.belrorix.android.apis.features.reporter.presentation

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.AddressResult
import com.belrorix.android.apis.features.reporter.utils.fromHtml
import com.belrorix.android.apis.utils.resource.Resource

/**
 * addressResultList is the same list passed to ArrayAdapter and is changed in place by the
 * observer, so getCount and getItem read the latest emission.
 */
class LocationAdapter(
    context: Context,
    val viewModel: ReporterViewModel,
    lifecycleOwner: LifecycleOwner,
    val addressResultList: MutableList<AddressResult> = mutableListOf()
) : ArrayAdapter<AddressResult>(context, 0, addressResultList) {

    init {
        viewModel.listPlaceFounded.observe(lifecycleOwner) {
            // Clearing first makes each emission fully replace the previous results; on ABORT the
            // list simply stays empty.
            addressResultList.clear()
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    @Suppress("Unchecked_Cast")
                    addressResultList.addAll(it.data as Collection<AddressResult>)
                }
                // A placeholder keeps one row in the dropdown so the no-results layout can be
                // shown; any status other than SUCCESS, EMPTY or ABORT gets an Error placeholder.
                Resource.Status.EMPTY -> {
                    addressResultList.add(AddressResult.undefined(AddressResult.Source.Empty))
                }
                Resource.Status.ABORT -> addressResultList.clear()
                else -> addressResultList.add(AddressResult.undefined(AddressResult.Source.Error))
            }
            notifyDataSetChanged()
        }
    }

    private fun initView(view: View, addressResult: AddressResult): View {

        view.findViewById<TextView>(R.id.addressResultTitle).apply {
            addressResult.name?.let {
                text = it
                visibility = View.VISIBLE
            } ?: run {
                visibility = View.GONE
            }
        }

        view.findViewById<TextView>(R.id.addressResultBody).apply {
            text = addressResult.address
        }

        // TextUtils.isEmpty is true for null or empty, so either case falls back to the bundled
        // location icon.
        val iconUrl = addressResult.iconUrl.takeIf { TextUtils.isEmpty(it).not() }
        iconUrl?.also {
            Glide.with(view.context)
                .load(it)
                .placeholder(R.drawable.ring_progress)
                .circleCrop()
                .into(view.findViewById<ImageView>(R.id.addressResultIcon))
        } ?: view.findViewById<ImageView>(R.id.addressResultIcon).also {
            it.setImageResource(R.drawable.ic_location)
        }
        return view
    }

    override fun getCount(): Int = addressResultList.size

    /**
     * Returns null past the end of the list instead of throwing.
     */
    override fun getItem(position: Int): AddressResult? {
        if (position < addressResultList.size) {
            return addressResultList[position]
        }
        return null
    }

    override fun getFilter(): Filter = placeFilter

    private val placeFilter = object : Filter() {
        // Ignores the typed text and returns the current list and its size, so the rows shown are
        // exactly those the view model last emitted.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            return FilterResults().apply {
                values = addressResultList
                count = addressResultList.size
            }
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            notifyDataSetChanged()
        }
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var mView = view
        val addressResult: AddressResult = getItem(position) as AddressResult
        val isValid =
            addressResult.source != AddressResult.Source.Empty && addressResult.source != AddressResult.Source.Error
        if (isValid) {
            mView = if (mView == null) {
                LayoutInflater.from(context)
                    .inflate(R.layout.reporter_location_fragment_address_layout, parent, false)
            } else {
                // A recycled view without addressResultLayout, such as a no-results row, cannot be
                // reused here and is replaced by a fresh inflation.
                mView.takeIf { it.findViewById<View>(R.id.addressResultLayout) != null } ?: LayoutInflater.from(context)
                    .inflate(R.layout.reporter_location_fragment_address_layout, parent, false)
            }
            initView(mView!!, addressResult)
        } else {
            // empty or failed search
            val mViewNoResults: View = LayoutInflater.from(context)
                .inflate(R.layout.reporter_location_fragment_no_results_layout, parent, false)
            if (addressResult.source == AddressResult.Source.Error) {
                mViewNoResults
                    .findViewById<ImageView>(R.id.reporterLocationSearchResultsImageView)
                    .setImageResource(R.drawable.ic_map_error)

                mViewNoResults
                    .findViewById<TextView>(R.id.reporterLocationSearchResultsTextView).apply {
                        text = fromHtml(context, R.string.searchAutocompleteError)
                        setTextColor(context.getColor(R.color.light_red))
                    }
            }
            mView = mViewNoResults
        }
        return mView
    }
}
