/*
 * Shows one user's asset lookup details in a fragment: a busy indicator, an avatar, a policy
 * colour dot, contact fields and a status icon. onCreateView inflates the layout and binds the
 * item read from the arguments or saved state, and it closes the fragment when there is no item.
 * onViewCreated then observes the model's asset live data, rebinding on each user item and writing
 * it back into the arguments. When the current item is not valid, it also asks the model to fetch
 * fresh data. All view access goes through a nullable binding that is cleared in onDestroyView.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui.tabs

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.color.parseColor
import app.databinding.AssetLookupUserDetailsBinding
import app.drawing.CircleDrawer
import com.belrorix.android.apis.R
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupUserItem
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupArguments
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.legacy.LegacyUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import ui.units.DensityConverter
import views.toVisibility

class AssetLookupUserFragment : CustomArgsFragment(), AssetLookupArguments {

    /**
     * This is non-null only between onCreateView and onDestroyView, and requireBinding throws
     * outside that window.
     */
    private var binding: AssetLookupUserDetailsBinding? = null
    private fun requireBinding() = requireNotNull(binding)

    // Picasso holds its target weakly, so the fragment keeps the current avatar target alive.
    private var avatarTarget: Target? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dView = inflater.inflate(R.layout.asset_lookup_user_policy_fragment, container, false)
        binding = AssetLookupUserDetailsBinding.bind(dView)

        // With no item the fragment finishes and returns no view, so the rest of the setup is
        // skipped.
        val item = getUserItem(arguments, savedInstanceState) ?: run {
            finishFragment()
            return null
        }

        bindUserItem(dView, item)
        return dView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and items of
        // other types are ignored.
        AssetLookupModel.get(view.context).itemInterface.assetLiveData.observe(viewLifecycleOwner) { item ->
            if (item is AssetLookupUserItem) {
                bindUserItem(view, item)
                arguments?.putSerializable("AssetLookupItem", item)
            }
        }

        // Stale items are refreshed from the model; the live data above rebinds the view.
        getUserItem(arguments, savedInstanceState)?.let { item ->
            if (!item.valid) {
                // Only the user id is passed, and the call's return value is not used here.
                launchUI {
                    AssetLookupModel.get(view.context).itemInterface.obtainAssetLookupDataForUser(item.userId)
                }
            }
        }
    }

    fun getUserItem(arguments: Bundle?, savedInstanceState: Bundle?): AssetLookupUserItem? {
        return getAssetUserItem(arguments, savedInstanceState)
    }

    private fun bindUserItem(dView: View, item: AssetLookupUserItem) {
        // The pixel size of 18 dp is used as both the width and the height of the policy circle.
        val iconWidth = DensityConverter.convertDpToPx(requireContext(), 18)

        // The busy view stays visible while the item is invalid, that is, until a refreshed item
        // is bound.
        requireBinding().busy.visibility = toVisibility(!item.valid)

        // A null or blank URL skips loading, so the avatar keeps whatever it showed before.
        if (!item.pictureUrl.isNullOrBlank()) {
            // Each bind replaces avatarTarget, so only the latest request's target stays strongly
            // reachable.
            Picasso.get().load(item.pictureUrl)?.into(object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    bitmap?.let {
                        // The nullable binding is used because the load can finish after
                        // onDestroyView has cleared it.
                        binding?.avatar?.setImageBitmap(bitmap)
                    } ?: run {
                        binding?.avatar?.setImageResource(R.drawable.ic_message_contact_person)
                    }
                }
                // On failure or before loading, the current avatar image is left unchanged.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            }.also { avatarTarget = it })
        }
        // return@apply skips the GONE line after drawing, so a null or unparseable colorCode hides
        // the indicator.
        requireBinding().policyIndicator.apply {
            item.colorCode?.let { color ->
                color.parseColor()?.let {
                    visibility = View.VISIBLE
                    val drawer = CircleDrawer(context, iconWidth, iconWidth, it).drawCircle()
                    setImageBitmap(drawer.getBitmap())
                    return@apply
                }
            }
            visibility = View.GONE
        }

        requireBinding().emailText.text = item.email
        requireBinding().userPolicyNameText.text = item.policyName

        requireBinding().emailText.text = item.email

        requireBinding().emailText.text = item.email
        requireBinding().phoneText.text = item.phone
        requireBinding().locationText.text = item.address
        // The listener reads the address from the text view at click time, so it follows the
        // latest bind.
        requireBinding().locationText.setOnClickListener { navigateToAddress(this, it) }

        // The when is exhaustive over the four statuses, and None maps to a null drawable.
        requireBinding().statusIcon.setImageResource(
            when (item.status) {
                AssetLookupUserItem.Status.None -> R.drawable.null_drawable
                AssetLookupUserItem.Status.Offline -> R.drawable.status_offline
                AssetLookupUserItem.Status.Online -> R.drawable.status_oncall
                AssetLookupUserItem.Status.NotInstalled -> R.drawable.ic_delete_line_24dp
            })
    }

    private fun navigateToAddress(fragment: AssetLookupUserFragment, view: View) {
        // Nothing happens when the text is null; otherwise the text is handed to LegacyUtils for
        // GMAPS navigation.
        fragment.requireBinding().locationText.text?.let { address ->
            LegacyUtils.navigateTo(
                LegacyUtils.NavigationApp.GMAPS, address.toString(), fragment.requireContext()
            )
        }
    }
}
