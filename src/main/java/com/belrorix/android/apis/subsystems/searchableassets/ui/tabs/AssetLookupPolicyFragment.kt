/*
 * Shows one user policy asset in a tab: policy name, email, phone, address, a colour indicator, a
 * status icon and an avatar loaded with Picasso. onCreateView takes the item from the arguments or
 * saved state and binds it, or finishes the fragment if there is none. onViewCreated observes the
 * shared AssetLookupModel asset LiveData and, if the item is not yet valid, requests fresh data
 * for its user. When an item for the same user arrives, it activates that user's triggers, rebinds
 * the views and stores the item in the arguments. The binding is cleared in onDestroyView, so
 * callbacks that can outlive the view check it first.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.color.parseColor
import app.databinding.AssetLookupUserDetailsBinding
import app.drawing.CircleDrawer
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.triggers.presentation.ActivateTriggersViewModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserPolicyItem
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.legacy.LegacyUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import ui.units.DensityConverter
import views.toVisibility

class AssetLookupPolicyFragment : CustomArgsFragment(), AssetLookupArguments {
  private var binding: AssetLookupUserDetailsBinding? = null
  /**
   * Throws if used before onCreateView or after onDestroyView, when binding is null.
   */
  private val bindings get() = binding!!

  private var policyItem: AssetLookupUserPolicyItem? = null

  /**
   * Picasso holds a Target only weakly, so this field keeps the callback alive until the load
   * ends.
   */
  private var avatarTarget: Target? = null

  private fun bindPolicyItem(view: View, policyItem: AssetLookupUserPolicyItem) {
    val context = view.context
    // 18 dp converted to pixels, used as both width and height of the indicator circle.
    val size = DensityConverter.convertDpToPx(context, 18)

    // Driven by the inverse of valid, so it tracks an item whose data is still being fetched.
    bindings.busy.visibility = (!policyItem.valid).toVisibility()

    // A null or blank URL skips loading and leaves the current avatar image unchanged.
    policyItem.pictureUrl?.takeIf { it.isNotBlank() }?.let {
      avatarTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
          // The load can finish after the view is destroyed; the callback then does nothing.
          val bindings = binding ?: return
          if (bitmap != null) bindings.avatar.setImageBitmap(bitmap)
          else bindings.avatar.setImageResource(R.drawable.ic_message_contact_person)
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = Unit
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit
      }.also { Picasso.get().load(policyItem.pictureUrl)?.into(it) }
    }

    bindings.policyIndicator.apply {
      val item = policyItem

      // An unparseable or missing colour code hides the indicator entirely.
      when (item.colorCode?.parseColor()) {
        null -> visibility = View.GONE
        else -> {
          visibility = View.VISIBLE
          // Colored circle for the policy; white when the color can't be parsed.
          setImageBitmap(
            CircleDrawer(context, size, size, item.colorCode?.parseColor() ?: -1)
              .drawCircle()
              .getBitmap()
          )
        }
      }
    }

    bindings.emailText.text = policyItem.email

    bindings.userPolicyNameText.text = policyItem.policyName
    bindings.emailText.text = policyItem.email
    bindings.emailText.text = policyItem.email
    bindings.phoneText.text = policyItem.phone
    bindings.locationText.text = policyItem.address
    // The listener reads the address text at click time, so it follows later rebinds.
    bindings.locationText.setOnClickListener { openMapsFor(context) }

    bindings.statusIcon.apply {
      setImageResource(
        when (policyItem.status) {
          AssetLookupUserPolicyItem.Status.None -> R.drawable.null_drawable
          AssetLookupUserPolicyItem.Status.NotInstalled -> R.drawable.ic_delete_line_24dp
          AssetLookupUserPolicyItem.Status.Online -> R.drawable.status_oncall
          AssetLookupUserPolicyItem.Status.Offline -> R.drawable.status_offline
        }
      )
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    val policyView = inflater.inflate(R.layout.asset_lookup_user_policy_fragment, container, false)
    this.binding = AssetLookupUserDetailsBinding.bind(policyView)

    // Returning null gives the fragment no view, so onViewCreated is not called and nothing is
    // observed.
    val policyItem = getAssetUserPolicyItem(arguments, savedInstanceState) ?: run {
      finishFragment()
      return null
    }

    // Kept so onViewCreated and onAssetLoaded can check validity and match on userId.
    this.policyItem = policyItem

    bindPolicyItem(policyView, policyItem)
    return policyView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Observed with the view's lifecycle, so updates stop when the view is destroyed.
    AssetLookupModel.get(requireContext())
      .itemInterface.assetLiveData.observe(viewLifecycleOwner) { onAssetLoaded(view, it) }

    when (val policyItem = policyItem) {
      null -> Unit
      else -> if (!policyItem.valid) launchUI {
        AssetLookupModel.get(requireContext())
          .itemInterface.obtainAssetLookupDataForUser(policyItem.userId)
      }
    }
  }

  private fun onAssetLoaded(view: View, item: AssetLookupItem?) {
    // The LiveData is shared, so items of another type or for another user are ignored.
    if (item is AssetLookupUserPolicyItem && item.userId == policyItem?.userId) {
      val triggersViewModel = ViewModelProvider(this)[ActivateTriggersViewModel::class.java]
      // Triggers are activated only when the loaded item carries a userPolicyId.
      item.userPolicyId?.let { triggersViewModel.activateTriggers(item.userId, it) }
      bindPolicyItem(view, item)
      arguments?.putSerializable("AssetLookupItem", item)
    }
  }

  private fun openMapsFor(context: Context) {
    // Does nothing if the text is null; otherwise the displayed address is passed to
    // LegacyUtils.navigateTo for GMAPS.
    bindings.locationText.text?.toString()?.let {
      LegacyUtils.navigateTo(LegacyUtils.NavigationApp.GMAPS, it, context)
    }
  }
}
