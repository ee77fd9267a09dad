/*
 * Shows a list of incident types loaded through a view model shared with the parent fragment, and
 * lets the user pick one. allValues keeps the full loaded list and adapterValues keeps what the
 * list view shows; the search field narrows adapterValues to names that contain the typed text,
 * ignoring case. Observation of the loaded types starts 500 ms after the view is created, through
 * a main-thread handler that onDestroyView clears. A successful load fills both lists and fades
 * the content in. A pick may first raise a warning alert before it is applied through the view
 * model.
 */
package com.belrorix.android.apis.features.reporter.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.viewModels

import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.reporter.model.IncidentType
import com.belrorix.android.apis.features.reporter.model.ReporterAlert
import com.belrorix.android.apis.features.reporter.presentation.ReporterViewModel
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.resource.Resource
import app.databinding.IncidentTypeFragmentBinding
import ui.units.ActivityHelper
import ui.clearCache
import strings.ResourceStrings

class ReporterTypeFragment : CustomArgsFragment() {
    companion object {
        /**
         * The search field is shown only when more than this many types load: 16 items show it,
         * while exactly 15 hide it.
         */
        const val MAX_ITEMS_NO_FILTER = 15
        const val LOG_TAG = "IncidentTypeFragment"
    }

    private var _binding: IncidentTypeFragmentBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has set _binding.
     */
    private val binding get() = _binding!!
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The view model is owned by the parent fragment, so the loaded types and the chosen type are
     * shared with it rather than tied to this fragment.
     */
    private val viewModel: ReporterViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )
    /**
     * The full list from the last successful load; filtering always searches this list, not the
     * filtered one.
     */
    private val allValues = ArrayList<IncidentType>()
    /**
     * Every adapter method and the item click listener index into this list, so positions always
     * refer to the filtered view.
     */
    private val adapterValues = ArrayList<IncidentType>()
    private val adapter: BaseAdapter = object : BaseAdapter(), Filterable {

        override fun getItem(position: Int): IncidentType {
            return adapterValues[position]
        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * Runs on the Filter's worker thread and only reads allValues. A null constraint
                 * gives an empty result, while an empty string matches every item because indexOf
                 * of "" returns 0. For example, "fire" matches "Brush Fire".
                 */
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val results = FilterResults()
                    val filters = ArrayList<IncidentType>()
                    if (constraint != null) {
                        for (item in allValues) {
                            if (item.name.indexOf(constraint.toString(), 0, true) != -1) {
                                filters.add(item)
                            }
                        }
                    }
                    results.values = filters
                    results.count = filters.size
                    return results
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    // A null result leaves the shown list as it was.
                    if (results != null) {
                        // The shown list is replaced here, in publishResults, on the UI thread.
                        adapterValues.clear()
                        @Suppress("UNCHECKED_CAST")
                        adapterValues.addAll(results.values as ArrayList<IncidentType>)
                        notifyDataSetChanged()
                    }
                }
            }
        }

        // Returns -1 for a position past the end instead of throwing.
        override fun getItemId(position: Int): Long {
            return if (position < adapterValues.size) {
                adapterValues[position].id
            } else {
                -1
            }
        }

        override fun getCount(): Int {
            return adapterValues.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled view still carries the previous row's state, so background, both markers,
            // text and icon are all reset on every bind.
            val v = (convertView ?: LayoutInflater.from(requireContext())
                .inflate(R.layout.incident_type_fragment_item, null))
                .apply {
                    this.setBackgroundColor(this@ReporterTypeFragment.resources.getColor(
                        if (adapterValues[position].isSelected) {
                            R.color.selectedItemBackground
                        } else {
                            R.color.white
                        },
                        null
                    ))
                    this.findViewById<ImageView>(R.id.incidentTypeSelectedImageView).visibility =
                        if (adapterValues[position].isSelected) View.VISIBLE else View.INVISIBLE
                    this.findViewById<ImageView>(R.id.incidentFormImageView).visibility =
                        if (adapterValues[position].hasForm) View.VISIBLE else View.INVISIBLE

                    this.findViewById<TextView>(R.id.incidentTypeTextView).text =
                        adapterValues[position].name

                    // A null or empty icon URL gets a local placeholder; otherwise Glide loads the
                    // URL and shows a ring drawable until it arrives.
                    if (TextUtils.isEmpty(adapterValues[position].iconUrl)) {
                        this.findViewById<ImageView>(R.id.incidentTypeImageView)
                            .setImageResource(R.drawable.empty_incident_type_icon)
                    } else {
                        Glide.with(requireContext())
                            .load(adapterValues[position].iconUrl)
                            .placeholder(R.drawable.ring_progress)
                            .centerCrop()
                            .into(this.findViewById<ImageView>(R.id.incidentTypeImageView))
                    }
                }
            return v
        }
    }

    /**
     * The keyboard is hidden before the pop, while the activity is still reachable.
     */
    private fun closeThisFragment() {
        ActivityHelper.hideKeyboard(requireActivity())
        parentFragmentManager.popBackStack()
    }

    /**
     * Over one second the content fades from transparent to opaque while the progress container
     * fades out. The progress container becomes GONE only when its own fade ends.
     */
    private fun crossfade() {
        binding.incidentTypeProgress.visibility = View.INVISIBLE
        binding.incidentTypeContainer.apply {
            alpha = 0f
            visibility = View.VISIBLE
            animate()
                .alpha(1f)
                .setDuration(1000L)
                .setListener(null)
        }

        binding.progressContainer.animate()
            .alpha(0f)
            .setDuration(1000)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.progressContainer.visibility = View.GONE
                }
            })
    }

    /**
     * Clears a cache, then moves the selected flag to the new type. The loop drops the flag on
     * every other item in allValues with a different id, so one id stays marked. The list is
     * redrawn and the type is stored in the view model.
     */
    private fun onFinallyItemSelected(incidentType: IncidentType) {
        val context = requireContext()
        clearCache(context)
        val selectedType = viewModel.incidentTypes.value?.data?.firstOrNull { it.isSelected }
        selectedType?.isSelected = false
        incidentType.isSelected = true
        for (item in allValues) {
            if (incidentType.id != item.id) {
                item.isSelected = false
            }
        }
        adapter.notifyDataSetChanged()
        viewModel.setIncidentType(incidentType)
        ActivityHelper.hideKeyboard(requireActivity())
    }

    /**
     * Warns only when a type is already set, the new id differs from it and the form has changed.
     * Yes applies the new type; No pops this fragment. Choosing the same id, or any type while the
     * form is unchanged, applies at once.
     */
    private fun onItemSelected(incidentType: IncidentType) {
        if (viewModel.incidentType.value != null
            && incidentType.id != viewModel.incidentType.value?.id
            && viewModel.isFormChanged
        ) {
            viewModel.onError(
                ReporterAlert(
                    R.string.changeIncidentTypeWarningTitle,
                    R.string.changeIncidentTypeWarningBody,
                    R.string.ChangeType,
                    R.string.backToReport,
                    R.drawable.ic_general_warning,
                    yesAction = {
                        onFinallyItemSelected(incidentType)
                    }, noAction = {
                        parentFragmentManager.popBackStack()
                    }
                )
            )
            // Returning here leaves the choice to the alert's yes action.
            return
        }
        onFinallyItemSelected(incidentType)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = IncidentTypeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeViewGroup.setOnClickListener {
            closeThisFragment()
        }

        binding.selectIncidentTypeTextView.text =
            ResourceStrings.getString(this, R.string.selectIncidentType)
        binding.incidentTypeEditText.apply {
            hint = ResourceStrings.getString(this@ReporterTypeFragment, R.string.search)
        }

        binding.incidentTypeListView.apply {
            adapter = this@ReporterTypeFragment.adapter
            setOnItemClickListener { _, _, position, _ ->
                onItemSelected(adapterValues[position])
            }
        }
        // On a new fragment instance both lists are empty, so no row is found. If this instance's
        // lists still hold items from an earlier view, the list scrolls to the selected row.
        adapter.notifyDataSetChanged()
        val selectedType = adapterValues.firstOrNull { it.isSelected }
        if (selectedType != null) {
            binding.incidentTypeListView.smoothScrollToPosition(adapterValues.indexOf(selectedType))
        }
        // The text is cleared before the watcher is added, so clearing it does not start a filter
        // pass.
        binding.incidentTypeEditText.setText("")
        binding.incidentTypeEditText.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    // nothing to do
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // nothing to do
                }

                // Each edit refilters from allValues; clearing the text brings every item back,
                // since an empty string matches all names.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        (adapter as Filterable).filter.filter(s.toString())
                    }
                }
            })

            // Done hides the keyboard and consumes the action; any other action returns false and
            // keeps its default handling.
            setOnEditorActionListener { _, actionId, _ ->
                val handled = actionId == EditorInfo.IME_ACTION_DONE
                if (handled) {
                    ActivityHelper.hideKeyboard(requireActivity())
                }
                handled
            }
        }

        // Posted on the main looper, so observation starts 500 ms later on the UI thread.
        // onDestroyView removes the post if the view goes first.
        handler.postDelayed({
            // Bound to viewLifecycleOwner, so updates stop when this view is destroyed, and a new
            // view registers its own observer.
            viewModel.incidentTypes.observe(viewLifecycleOwner) { resource ->
                when (resource.status) {
                    Resource.Status.ERROR -> {
                        // hide the progress bar
                        binding.progressContainer.visibility = View.INVISIBLE
                        viewModel.onError(
                            ReporterAlert(
                                R.string.connectivityErrorTitle,
                                R.string.connectivityErrorBody,
                                R.string.ok,
                                R.string.cancel,
                                R.drawable.ic_connectivity_error,
                                false,
                                false,
                                true
                            )
                        )
                    }

                    Resource.Status.SUCCESS -> {
                        // data is asserted non-null on SUCCESS; a success without data throws
                        // here.
                        binding.incidentTypeEditText.visibility =
                            if (resource.data!!.size > MAX_ITEMS_NO_FILTER) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        // Loaded items replace the full list, and the shown list is
                        // rebuilt from it with no filter applied.
                        allValues.clear()
                        allValues.addAll(resource.data)
                        adapterValues.clear()
                        adapterValues.addAll(allValues)
                        adapter.notifyDataSetChanged()
                        // Called on every success, so each later load replays the fade.
                        crossfade()
                    }

                    else -> {
                        // Loading is neither shown nor hidden here
                    }
                }
            }
        }, 500L)
    }

    override fun onDestroyView() {
        // Drops the pending delayed observe, which would otherwise run after the view is gone,
        // when the binding and viewLifecycleOwner are no longer valid.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
