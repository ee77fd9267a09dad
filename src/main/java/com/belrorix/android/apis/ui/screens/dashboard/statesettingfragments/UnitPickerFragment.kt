/*
 * Shows a searchable list of units and opens a detail inlay for the unit the user taps. Text from
 * the search box goes to the view model's filter, each list the view model emits replaces the
 * adapter's list, and a second emitted Boolean shows or hides a busy indicator. The adapter hands
 * row taps back to the fragment, which stacks the inlay as a child fragment.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.annotation.SuppressLint
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.databinding.UnitListPickerBinding

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.mobile_user_state.UnitEntry
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.squareup.picasso.Picasso

import androidx.core.widget.doAfterTextChanged

import strings.getLocalizedString
import strings.resolveString

class UnitPickerFragment : CustomArgsFragment() {
    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws,
     * and clearing it keeps the fragment from holding the destroyed view.
     */
    private var _binding: UnitListPickerBinding? = null
    /**
     * Created on first access and scoped to this fragment, so it outlives view recreation.
     */
    private val viewModel by lazy { ViewModelProvider(this, ViewModelFactory())[UnitModel::class.java] }
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.unit_list_layout, container, false)
        _binding = UnitListPickerBinding.bind(view)
        view.findViewById<EditText>(R.id.unitPickerSearchBox).hint =
            resolveString(R.string.searchUnitHint)
        val adapter = Adapter(resources) { onUnitSelected(it) }
        binding.unitPickerSearchBox?.let { editText ->
            editText.doAfterTextChanged {
                // A null text is sent as an empty string, so filter always receives a string.
                viewModel.filter(it?.toString() ?: "")
            }
        }

        val context = requireContext()
        binding.unitPickerList.adapter = adapter
        binding.unitPickerList.layoutManager = LinearLayoutManager(context)
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and never
        // reach a null binding.
        viewModel.start(this).observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
        viewModel.populate(context).observe(viewLifecycleOwner) { isRunning ->
            binding.unitListPickerBusy.visibility = if (isRunning) View.VISIBLE else View.GONE
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onUnitSelected(item: UnitEntry) {
        // Adding with a back-stack entry layers the inlay over the list inside unitPickerRoot;
        // back pops it and shows the list again.
        val inlay = UnitInlayFragment.create(item)
        childFragmentManager.beginTransaction().add(R.id.unitPickerRoot, inlay, "UnitInlay")
            .addToBackStack("UnitInlay").commit()
    }

    class Adapter(
        val resources: Resources, val onClick: (UnitEntry) -> Unit
    ) : ListAdapter<UnitEntry, UnitViewHolder>(UnitDiffer()) {
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: UnitViewHolder, position: Int) {
            val item = getItem(position)
            holder.availIcon.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, if (item.isFull) R.drawable.ic_no_enter else R.drawable.ic_unit_ok, null
                )
            )
            val context = holder.name.context
            // Capacity is a range joined with "-": a minimum of 2 and a maximum of 8 give "2-8",
            // formatted together with the active user count.
            val text = context.getLocalizedString(
                R.string.unitPickerNofN,
                item.activeUsersCount,
                arrayOf(item.overallMinCapacity, item.overallMaxCapacity).joinToString("-")
            )

            holder.cap.text = text
            holder.name.text = item.name
            Picasso.get().load(item.iconUrl).into(holder.icon)
            // The listener is replaced on every bind, so a recycled holder reports the item now at
            // its position.
            holder.itemView.setOnClickListener { onClick(item) }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): UnitViewHolder {
            return UnitViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.unit_picker_list_item, parent, false)
            )
        }

        class UnitDiffer : DiffUtil.ItemCallback<UnitEntry>() {
            /**
             * Compares every displayed field, so a row is rebound whenever any visible value
             * changes.
             */
            override fun areContentsTheSame(oldItem: UnitEntry, newItem: UnitEntry): Boolean =
                oldItem.unitId == newItem.unitId &&
                    oldItem.isFull == newItem.isFull &&
                    oldItem.activeUsersCount == newItem.activeUsersCount &&
                    oldItem.overallMinCapacity == newItem.overallMinCapacity &&
                    oldItem.overallMaxCapacity == newItem.overallMaxCapacity &&
                    oldItem.name == newItem.name &&
                    oldItem.iconUrl == newItem.iconUrl

            /**
             * Identity rests on the unit id alone, so DiffUtil treats a changed entry as an update
             * rather than a removal plus an insertion.
             */
            override fun areItemsTheSame(oldItem: UnitEntry, newItem: UnitEntry): Boolean {
                return oldItem.unitId == newItem.unitId
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding does not search the layout each time.
     */
    class UnitViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.unitPickerLineIcon)
        val name: TextView = itemView.findViewById(R.id.unitPickerLineName)
        val cap: TextView = itemView.findViewById(R.id.unitPickerLineCapacity)
        val availIcon: ImageView =
            itemView.findViewById(R.id.unitPickerLineAvailabilityIcon)
    }

}
