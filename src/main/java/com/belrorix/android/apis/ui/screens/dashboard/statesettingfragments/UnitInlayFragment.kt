/*
 * Shows one unit's member slots with team-leader choice, member removal and a join button, all
 * driven by UnitInlayViewModel. Instances come from the companion factories, which must set
 * briefInfo before onCreateView, since both the view model key and the title read it. onCreateView
 * binds the layout and observes the icon, failures, slot list, readOnly and busy LiveData. After
 * that it starts loading. The slot adapter reads the view model's list directly and redraws on
 * each list update or busy/readOnly change. Failures appear as alert dialogs; recoverable ones
 * also get a retry action.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.databinding.UnitInlayBreakdownBinding

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.mobile_user_state.UnitEntry
import com.belrorix.android.apis.model.mobile_user_state.UnitInlaySlot
import com.belrorix.android.apis.model.units.UnitsRepository.JoinUnitResponse.JoinErrorType
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import kotlin.properties.Delegates

import ui.units.DensityConverter
import strings.ResourceStrings

class UnitInlayFragment : CustomArgsFragment() {
    /**
     * iconUri may be null, which makes onCreateView ask the view model to fetch the icon.
     */
    data class UnitBriefInfo(
        val unitId: Long,
        val unitName: String,
        var iconUri: String?
    )

    /**
     * Reading this before a factory sets it throws UninitializedPropertyAccessException, and the
     * lazy viewModel reads it on first use.
     */
    lateinit var briefInfo: UnitBriefInfo

    private var _binding: UnitInlayBreakdownBinding? = null

    /**
     * Created on first access in onCreateView and keyed to this fragment with the unit's id as the
     * factory argument.
     */
    private val viewModel: UnitInlayViewModel by lazy {
        ViewModelProvider(this, UnitInlayViewModel.factory(requireContext(), briefInfo.unitId)).get(
            UnitInlayViewModel::class.java)
    }

    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the !! throws.
     */
    private val binding get() = _binding!!

    private class UnitSlotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val roleIcon: ImageView = itemView.findViewById<ImageView>(R.id.unitInlaySlotIcon)
        val userAvatar: ImageView = itemView.findViewById<ImageView>(R.id.unitInlaySlotAvatar)
        val userName: TextView = itemView.findViewById<TextView>(R.id.unitInlaySlotUserName)
        val tl: ImageView = itemView.findViewById<ImageView>(R.id.unitInlayTLSelector)
        val removeButton: ImageView = itemView.findViewById<ImageView>(R.id.unitInlaySlotRemoveButton)
        /**
         * Holds the pending avatar load so a later bind can cancel it.
         */
        var avatarTarget: Target? = null
    }

    /**
     * Holds the LiveData itself rather than a copy, so each call reads data.value. The count is 0
     * while it is null.
     */
    private class UnitSlotsAdapter(
        val resources: Resources,
        val data: LiveData<List<UnitInlaySlot>>,
        val onSetTeamLeader: (UnitInlaySlot) -> Unit,
        val onRemoveUser: (UnitInlaySlot) -> Unit
    ) :
        RecyclerView.Adapter<UnitSlotViewHolder>() {

        /**
         * Redraws every row only on a real change, so posting the same value twice costs nothing.
         */
        var busy: Boolean by Delegates.observable(false) { _, old, new ->
            if (old != new) notifyDataSetChanged()
        }

        var readOnly: Boolean by Delegates.observable(false) { _, old, new ->
            if (old != new) notifyDataSetChanged()
        }

        override fun getItemCount(): Int = data.value?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitSlotViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.unit_inlay_line_layout, parent, false)
            return UnitSlotViewHolder(view)
        }

        /**
         * Rebuilds a row from its slot: avatar, role icon, name or placeholder, team-leader
         * selector, and remove button. A null list or missing slot leaves the row untouched.
         */
        override fun onBindViewHolder(holder: UnitSlotViewHolder, position: Int) {
            // Slots can't be edited while busy or in read-only mode
            val lock = busy || readOnly
            data.value?.get(position)?.let { slot ->
                val avatarSize = DensityConverter.convertDpToPx(holder.itemView.context, 30)
                // Cancels the earlier load, so a recycled row can't receive another slot's avatar.
                holder.avatarTarget?.let { Picasso.get().cancelRequest(it) }
                if (slot.userAvatar.isNotBlank()) {
                    Picasso.get().load(slot.userAvatar).into(object : Target {
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            holder.userAvatar.visibility = View.GONE
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                        }

                        // Scales the bitmap to a 30 dp square before showing it. A failed or null
                        // load leaves or hides the avatar.
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            if (bitmap == null) return
                            holder.userAvatar.visibility = View.VISIBLE
                            val resized = Bitmap.createScaledBitmap(bitmap, avatarSize, avatarSize, false)
                            val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, resized)
                            holder.userAvatar.setImageDrawable(circularBitmapDrawable)
                        }

                    }.also { holder.avatarTarget = it })
                }
                else holder.userAvatar.visibility = View.GONE

                // A positive userId marks a filled slot; 0 or less is an empty seat.
                val hasUser = slot.userId > 0
                if (hasUser && slot.roleIconUrl.isNotBlank()) {
                    holder.roleIcon.visibility = View.VISIBLE
                    Picasso.get().load(slot.roleIconUrl).into(holder.roleIcon)
                }
                else
                    holder.roleIcon.visibility = View.GONE

                // Empty seats show "required" or "optional", depending on isMandatory.
                holder.userName.text = if (hasUser)
                    slot.userName
                else
                    if (slot.isMandatory) ResourceStrings.getText(holder.itemView.context, R.string.unitSlotRequired)
                    else ResourceStrings.getText(holder.itemView.context, R.string.unitSlotOptional)

                // The selector is usable only for a filled slot with no lock. Its image shows
                // disabled, current leader, or not leader, in that order of priority.
                holder.tl.isEnabled = if (hasUser && !lock) true else false
                holder.tl.setImageResource(
                    if (!holder.tl.isEnabled) R.drawable.ic_radio_button_disabled
                    else if (slot.isTeamLeader)  R.drawable.ic_radio_button_selected
                    else R.drawable.ic_radio_button_not_selected
                )
                holder.tl.setOnClickListener {
                    // Clicking the current leader does nothing.
                    if (!slot.isTeamLeader) onSetTeamLeader(slot)
                }

                // Busy alone keeps the button visible but dimmed to 0.2 and disabled. Read-only or
                // an empty slot hides it.
                holder.removeButton.isEnabled = !lock
                holder.removeButton.alpha = if (lock) 0.2f else 1.0f
                holder.removeButton.visibility = if (!hasUser || readOnly) View.GONE else View.VISIBLE
                holder.removeButton.setOnClickListener {
                    onRemoveUser(slot)
                }
            }
        }
    }

    /**
     * Sets the header, join button and icon description from string resources at runtime. Does
     * nothing for a null view.
     */
    private fun handleTranslations(view: View?) {
        if(view != null){
            view.findViewById<TextView>(R.id.unitInlayMember).text = ResourceStrings.getFragmentText(this, R.string.unitMember)
            view.findViewById<TextView>(R.id.unitInlayTL).text = ResourceStrings.getFragmentText(this, R.string.teamLeader)
            view.findViewById<TextView>(R.id.unitInlayGRE).text = ResourceStrings.getFragmentText(this, R.string.unitInlayHeaderGRE)
            view.findViewById<Button>(R.id.unitInlayJoinButton).text = ResourceStrings.getFragmentText(this, R.string.unitInlayJoin)
            view.findViewById<ImageView>(R.id.unitInlayUnitIcon).contentDescription = ResourceStrings.getFragmentText(this, R.string.unitInlayUnitIconContentDesc)
        }
    }
    /**
     * IllegalJoin picks its text by reason: capacity and GRE mismatch add their cause to "cannot
     * join", NONE falls back to "failed to send", and SUCCESS leaves the message empty. SendFault
     * gives "failed to send"; any other failure gives "failed to read unit data". Only a
     * RecoverableFault adds a Retry button that calls its recovery.
     */
    private fun showAlert(context : Context, fdesc : UnitInlayViewModel.FailureDesc) {
        var message = ""
        if (fdesc is UnitInlayViewModel.FailureDesc.IllegalJoin) {
            when (fdesc.reason) {
                JoinErrorType.SUCCESS -> {
                    message = ""
                }
                JoinErrorType.EXCEEDED_CAPACITY -> {
                    val capacityExceeded = ResourceStrings.getText(context,R.string.unitCapacityExceeded)
                    message = ResourceStrings.getText(context,R.string.cannotJoinTheUnit) + " " + capacityExceeded
                }
                JoinErrorType.USER_DOES_NOT_MATCH_GRE -> {
                    val doesNotMatchGRE = ResourceStrings.getText(context,R.string.unitDoesNotMatchGRE)
                    message = ResourceStrings.getText(context,R.string.cannotJoinTheUnit) + " " + doesNotMatchGRE
                }
                JoinErrorType.NONE -> {
                    message = ResourceStrings.getText(context,R.string.failed_to_send)
                }
            }
        }
        else if (fdesc is UnitInlayViewModel.FailureDesc.SendFault)
            message = ResourceStrings.getText(context,R.string.failed_to_send)
        else
            message = ResourceStrings.getText(context,R.string.failedToReadUnitData)

        if (fdesc is UnitInlayViewModel.FailureDesc.RecoverableFault)
            ViewHooks.setPositiveButtonDialog(ViewHooks.setNeutralButtonDialog(AlertDialog.Builder(context)
                .setTitle(ResourceStrings.getText(context,R.string.error))
                .setMessage(message), R.string.retry) { _, _ ->
                fdesc.recovery()
            }, android.R.string.ok) { _, _ -> }
                .show()
        else
            ViewHooks.setPositiveButtonDialog(AlertDialog.Builder(context)
                .setTitle(ResourceStrings.getText(context,R.string.error))
                .setMessage(message), android.R.string.ok) { _, _ -> }
                .show()
    }

    /**
     * Binds the view and attaches every observer before loadUnitInlay, so the first results reach
     * the button, list and busy bar.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val cntx = requireContext()
        val view = inflater.inflate(R.layout.unit_inlay_layout, container, false)
        _binding = UnitInlayBreakdownBinding.bind(view)
        handleTranslations(view)
        binding.unitInlayUnitName.text = briefInfo.unitName
        viewModel.iconUri.observe(viewLifecycleOwner) {
            if (it != null && it.isNotBlank()) {
                Picasso.get()
                    .load(it)
                    .into(binding.unitInlayUnitIcon)
            }
        }

        // A known icon URI is written straight into the view model's LiveData, so the observer
        // above loads it; otherwise the view model is asked to fetch it.
        briefInfo.iconUri.let { if (!it.isNullOrEmpty()) (viewModel.iconUri as MutableLiveData<String>).setValue(it) else viewModel.getUnitIconUri() }

        val slotsAdapter = UnitSlotsAdapter(resources, viewModel.unitInlay, viewModel::setTeamLeader, viewModel::removeUser)

        with(binding) {
            unitInlayBreakdown.adapter = slotsAdapter
            // An orientation of 1 is LinearLayoutManager.VERTICAL.
            unitInlayBreakdown.layoutManager = LinearLayoutManager(cntx).apply { setOrientation(1) }
            unitInlayJoinButton.setOnClickListener {
                viewModel.joinUnit()
            }

            viewModel.failures.observe(viewLifecycleOwner) {
                showAlert(cntx, it!!)
            }

            viewModel.unitInlay.observe(viewLifecycleOwner) {
                // The join button shows only for CAN_JOIN. A non-negative explanation is a string
                // resource shown under it; a negative one hides the text.
                val cj = viewModel.canJoin(it)
                unitInlayJoinButton.visibility = if (cj == UnitInlayViewModel.CanJoinResolution.CAN_JOIN) View.VISIBLE else View.GONE
                unitInlayCantJoinText.apply {
                    if (cj.explanation >= 0) {
                        text = str(cj.explanation)
                        visibility = View.VISIBLE
                    }
                    else
                        visibility = View.GONE
                }
                // Needed because the adapter reads the LiveData directly and gets no other signal
                // that the list changed.
                unitInlayBreakdown.adapter?.notifyDataSetChanged()
            }

            viewModel.readOnly.observe(viewLifecycleOwner) {
                slotsAdapter.readOnly = it
            }

            // Locks row editing and shows the progress bar together.
            viewModel.busy.observe(viewLifecycleOwner) {
                slotsAdapter.busy = it
                unitInlayBusyBar.visibility = if (it) View.VISIBLE else View.GONE
            }

            viewModel.loadUnitInlay()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the old view isn't held after it is destroyed.
        _binding = null
    }

    companion object {
        /**
         * Copies the entry's id, name and icon URL into briefInfo before the fragment is shown.
         */
        fun create(unit: UnitEntry): UnitInlayFragment {
            val inl = UnitInlayFragment()
            inl.briefInfo = UnitBriefInfo(unit.unitId, unit.name, unit.iconUrl)
            return inl
        }

        fun createFromCurrentUnit(): UnitInlayFragment {
            val inl = UnitInlayFragment()
            with(ConfigurationStore.getInstance().userDetails) {
                // The icon URL is used only when unitTypeIconCodeId is non-zero. Otherwise null
                // makes onCreateView fetch the icon.
                inl.briefInfo = UnitBriefInfo(unitId, unitName, if (unitTypeIconCodeId != 0) unitTypeIconUrl else null)
            }
            return inl
        }
    }
}
