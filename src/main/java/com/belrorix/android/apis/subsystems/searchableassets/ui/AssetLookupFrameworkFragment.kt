/*
 * Shows the header, tabs and action menu for one looked-up asset. onViewCreated reads the
 * AssetLookupItem from the arguments or the saved state, and bindItem then fills in the avatar,
 * name and menu before opening the tab handler on DETAILS. The report row adds a report fragment
 * to the parent back stack and registers backStackListener, which hides the menu once that entry
 * is no longer on top. The incident row checks quota, loads the asset's details and then navigates
 * to the reporter screen. Back presses go to the top child fragment when it handles them.
 */
package com.belrorix.android.apis.subsystems.searchableassets.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import com.google.gson.Gson
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupDetailsItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupItem
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetLookupModel
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource.Details
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource.Item
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource.NearBy
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource.Policy
import com.belrorix.android.apis.subsystems.searchableassets.model.AssetSource.User
import com.belrorix.android.apis.subsystems.searchableassets.presentation.AssetsViewModel
import com.belrorix.android.apis.subsystems.searchableassets.ui.menu.AssetLookupReportFragment
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.databinding.SearchableAssetsBinding
import app.bitmap.toRoundedDrawable
import ui.clearCache
import ui.units.ActivityHelper
import strings.localizedString
import org.koin.core.component.KoinComponent

class AssetLookupFrameworkFragment : CustomArgsFragment(), AssetLookupArguments, KoinComponent {

    /**
     * Both view models are scoped to this fragment, so they survive view recreation but not the
     * fragment itself.
     */
    private val assetsViewModel: AssetsViewModel by viewModels()
    private val quotaViewModel: QuotaViewModel by viewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws
     * IllegalStateException outside that window.
     */
    private var binding: SearchableAssetsBinding? = null
    private val requireBinding get() = checkNotNull(binding)

    private var tabHandler: AssetLookupTabHandler? = null
    /**
     * Kept so that handleQuotaResult, which runs later from an observer, resolves the item from
     * the same bundle that was used when binding.
     */
    private var savedState: Bundle? = null

    /**
     * Assigned only in setupHeader, so onReport, backStackListener, onCameraResult and
     * openReporter all assume an item was bound first.
     */
    private lateinit var holder: ViewHolder

    /**
     * Holds the avatar target while Picasso loads it, as Picasso keeps only a weak reference.
     */
    private var avatarTarget: Target? = null

    /**
     * Looks up each header view by id once per bind, so the callbacks can reuse them.
     */
    private class ViewHolder(view: View) {
        val menu: ViewGroup = view.findViewById(R.id.assetLookupMenu)
        val menuContainer: ViewGroup = view.findViewById(R.id.assetLookupMenuContainer)
        val nameText: TextView = view.findViewById(R.id.assetLookupContentTextName)
        val avatar: ImageView = view.findViewById(R.id.assetLookupContentTextAvatar)
        val tabBarHost: View = view.findViewById(R.id.assetLookupTabBarHost)
        val actionBar: View = view.findViewById(R.id.searchableAssetsActionBar)
    }

    /**
     * The list order is the display order. populateMenu keeps only the rows whose allowed check
     * passes: the log row uses the default that always allows, and the incident row needs reporter
     * permission.
     */
    private val menuItems: List<MenuLine> = listOf(
        MenuLine(R.drawable.ic_searchable_assets_log_grey, R.string.assetLookupLogAsset, onClick = ::onReport),
        MenuLine(
            R.drawable.ic_searchable_assets_chakalaka_grey,
            R.string.assetLookupNewIncident,
            onClick = ::onNewIncident, allowed = { isReporterAllowed(it) })
    )

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment returns the root itself and the framework
        // attaches it.
        binding = SearchableAssetsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        // Runs once per fragment instance rather than once per view recreation, and before super
        // tears the fragment down.
        clearCache(requireContext())
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        requireContext().let { AssetLookupModel.get(it).itemInterface.clean() }
        // Dropping the binding keeps no view references alive after the view is destroyed.
        binding = null
    }

    // Hides the menu once the report screen is no longer on top of the back stack
    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            // A detached fragment has no fragmentManager, and then the callback does nothing.
            val backStackEntry = fragmentManager?.backStackEntryCount ?: return
            // With two entries whose top is "ASSET_LOOKUP_REPORT", the menu stays as it is. After
            // a pop to one entry with another name, or to zero entries (sampleEntry is null), the
            // name no longer matches, so the menu hides.
            val sampleEntry = if (backStackEntry > 0) fragmentManager?.getBackStackEntryAt(backStackEntry - 1) else null
            if (sampleEntry?.name != "ASSET_LOOKUP_REPORT") {
                holder.menuContainer.visibility = View.GONE
                // The listener unregisters itself, so each onReport registration ends after one
                // hide.
                fragmentManager?.removeOnBackStackChangedListener(this)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActivityHelper.hideKeyboard(requireActivity())
        this.savedState = savedInstanceState
        // bindItem returns Unit, not null, so the elvis branch runs only when no item is found.
        // onMissingItem is empty, so the header and tabs then stay unbound.
        getAssetLookupItem(arguments, savedInstanceState)?.let { item ->
            bindItem(view, item, savedInstanceState)
        } ?: onMissingItem()
        // Child fragments post to "cameraResults". The listener is tied to the view lifecycle, so
        // it goes away with the view.
        childFragmentManager.setFragmentResultListener(
            "cameraResults",
            this.viewLifecycleOwner
        ) { key, bundle -> onCameraResult(key, bundle) }
    }

    private fun onMissingItem() {
    }

    private fun bindItem(view: View, item: AssetLookupItem, savedInstanceState: Bundle?) {
        setupHeader(view, item, savedInstanceState)
        setupTabs(view, item)
    }

    private fun setupTabs(view: View, item: AssetLookupItem) {
        // Policy and User get FORMS. Every source except Item, Details and NearBy also gets
        // RELATIONS, so User gives [FORMS, RELATIONS], Details gives [] and any other source gives
        // [RELATIONS].
        val tabs = if(item.getAssetSource() == AssetSource.Policy || item.getAssetSource() == AssetSource.User)
            mutableListOf(AssetLookupTabHandler.ButtonName.FORMS)
        else mutableListOf()
        if(item.getAssetSource() != AssetSource.Item && item.getAssetSource() != AssetSource.Details && item.getAssetSource() != AssetSource.NearBy)
            tabs.add(AssetLookupTabHandler.ButtonName.RELATIONS)
        // The handler hosts its tabs in childFragmentManager and opens DETAILS first, whatever the
        // list contains.
        tabHandler = AssetLookupTabHandler(childFragmentManager, view, tabs, item).apply {
            switchTo(AssetLookupTabHandler.ButtonName.DETAILS)
        }
    }

    private fun setupHeader(view: View, item: AssetLookupItem, savedInstanceState: Bundle?) {
        holder = ViewHolder(view)
        requireBinding.assetLookupMenuButton?.setOnClickListener { toggleMenu(holder) }
        // Only the container is hidden here. holder.menu keeps its visibility until toggleMenu
        // sets both views again.
        holder.menuContainer.setOnClickListener { it.visibility = View.GONE }
        populateMenu(holder)

        // A rounded contact-person avatar shows while the icon loads, and stays when there is no
        // URL.
        val bitmap = BitmapFactory.decodeResource(resources,
            R.drawable.ic_message_contact_person)
        val defaultDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
        holder.avatar.setImageDrawable(defaultDrawable)

        //set icon if available
        val url = when(item.getAssetSource()){
            Item -> this.getAssetListItem(arguments, savedInstanceState)?.iconUrl
            User -> getAssetUserItem(arguments, savedInstanceState)?.iconUrl
            Details -> getAssetDetailsItem(arguments, savedInstanceState)?.assetType?.iconUrl
            Policy ->  getAssetUserPolicyItem(arguments, savedInstanceState)?.iconUrl
            NearBy -> getAssetDetailsItem(arguments, savedInstanceState)?.assetType?.iconUrl
            else -> ""
        }.orEmpty()
        if(url.isNotBlank()) {
            Picasso.get().load(url).into(object : Target{
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    // On failure the avatar falls back to the same contact-person image, rounded.
                    holder.avatar.setImageDrawable(BitmapFactory.decodeResource(resources,
                        R.drawable.ic_message_contact_person)?.toRoundedDrawable(resources))
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // A null bitmap yields a null drawable, which clears the avatar.
                    holder.avatar.setImageDrawable(bitmap?.toRoundedDrawable(resources))
                }

            }.also { avatarTarget = it })
        } else if(item.getAssetSource() == Policy || item.getAssetSource() == User){
            // Without a URL, Policy and User switch to the unrounded resource, while other sources
            // keep the rounded default.
            holder.avatar.setImageResource(R.drawable.ic_message_contact_person)
        }

        //set name
        val name = when(item.getAssetSource()){
            Item -> this.getAssetListItem(arguments, savedInstanceState)?.displayName
            User -> getAssetUserItem(arguments, savedInstanceState)?.let {
                if(it.alias.isNullOrEmpty()) it.displayName
                else "${it.displayName} (${it.alias})"
            }
            Details -> getAssetDetailsItem(arguments, savedInstanceState)?.let {
                if(it.assetAlias.isNullOrEmpty()) it.displayName
                else "${it.displayName} (${it.assetAlias})"
            }

            Policy -> getAssetUserPolicyItem(arguments, savedInstanceState)?.let {
                if(it.alias.isNullOrEmpty()) it.displayName
                else "${it.displayName} (${it.alias})"
            }
            NearBy -> getAssetDetailsItem(arguments, savedInstanceState)?.let {
                if(it.assetAlias.isNullOrEmpty()) it.displayName
                else "${it.displayName} (${it.assetAlias})"
            }
            else -> ""
        }
        holder.nameText.text = name.orEmpty()
        // The menu button is hidden for Policy and User, and for any item with a non-blank
        // assetExternalId.
        if(item.getAssetSource() == Policy || item.getAssetSource() == User || !item.assetExternalId.isNullOrBlank())
            requireBinding.assetLookupMenuButton.visibility = View.GONE
    }
    //region buttons

    data class MenuLine(
        @DrawableRes val drawableResource: Int,
        @StringRes val textResource: Int,
        val onClick: () -> Unit,
        val allowed: (PermissionProfileResolver) -> Boolean = { true }
    )
    //endregion

    //region menu

    private fun onNewIncident() {
        // Each tap adds another observer on the quota data, bound to the view lifecycle.
        quotaViewModel.getQuotaItem(QuotaRepo.QuotaType.OpenIncident).observe(viewLifecycleOwner){
            handleQuotaResult(it)
        }
    }
    private fun isReporterAllowed(resolver: PermissionProfileResolver): Boolean {
        return resolver.isReporterPermission()
    }
    private fun toggleMenu(holder: ViewHolder) {
        // The decision is read from the container alone, then the container and the menu are both
        // set to the opposite state.
        val isShown = holder.menuContainer.visibility == View.VISIBLE
        holder.menuContainer.visibility = if (isShown) View.GONE else View.VISIBLE
        holder.menu.visibility = if (isShown) View.GONE else View.VISIBLE
    }

    private fun populateMenu(holder: ViewHolder) {
        // Without an attached activity the menu is left as it was.
        val activity = activity ?: return

        // A new resolver is created on each populate and used only to filter the rows.
        val model = PermissionProfileResolver()
        val content = holder.menu
        // Clearing first stops a re-bind from duplicating rows.
        content.removeAllViews()
        val inflater = activity.layoutInflater
        val actions = menuItems.filter { it.allowed(model) }
        actions.forEach { action ->
            val rowWidget =
                inflater.inflate(R.layout.homemade_action_menu_line, content, false) as TextView
            rowWidget.text = localizedString(action.textResource)
            val dawable = ContextCompat.getDrawable(activity, action.drawableResource)
            // The icon goes at the start edge, which respects right-to-left layouts.
            rowWidget.setCompoundDrawablesRelativeWithIntrinsicBounds(
                dawable,
                null,
                null,
                null
            )
            rowWidget.setOnClickListener { runMenuAction(action) }
            content.addView(rowWidget)
        }
    }

    private fun runMenuAction(action: MenuLine) {
        action.onClick()
    }
    //endregion

    //region reporter
    private fun handleQuotaResult(item: QuotaItem?) {
        // The reporter proceeds when the item is null or hasQuota() is true; only an explicit
        // false shows the out-of-quota dialog.
        if (item?.hasQuota() != false) {
            // The details are looked up by the current lookup item, and each emission opens the
            // reporter.
            assetsViewModel.getAssetDetailsByAssetId(getAssetLookupItem(arguments, savedState)).observe(viewLifecycleOwner){
                openReporter(it)
            }
        } else {
            AlertDialog.Builder(requireContext())
                .setTitle(requireContext().localizedString(R.string.reporterOutOfQuota))
                .setMessage(requireContext().localizedString(R.string.youCanNotReportBecauseYouAreOutOfQuota))
                .create().show()
        }
    }

    private fun openReporter(details: AssetLookupDetailsItem?) {
        // Null details leave the menu open and do not navigate.
        details ?: return
        val attachment = if(details.longitude != null){
            details.latitude
        } else null
        val args = Bundle().apply {
            // The whole details object is passed as JSON under "Asset", with the id under
            // "AssetId" as well.
            putString("Asset", Gson().toJson(details))
            putLong("AssetId", details.assetId)
        }
        // The cast requires the host to be an AppCompatActivity, and the navigator's callback does
        // nothing.
        val navigator = Navigators(requireActivity() as AppCompatActivity) { _, _, _ -> }
        navigator.goToScreen(ScreenNames.REPORTER, args)
        holder.menuContainer.visibility = View.GONE
    }
    //endregion

    //region report
    private fun onReport() {
        holder.menuContainer.visibility = View.GONE
        val fr = AssetLookupReportFragment()
        // The report shows whichever avatar is current: the loaded icon or the default.
        fr.setDefaultAvatar(holder.avatar.drawable)
        // The report is added over the existing content rather than replacing it. Its tag and
        // back-stack name match the string that backStackListener checks.
        fragmentManager?.beginTransaction()?.add(R.id.assetLookupScreenAncestor, fr,
            "ASSET_LOOKUP_REPORT")?.addToBackStack("ASSET_LOOKUP_REPORT")
            ?.commit()
        // commit() is asynchronous, so the listener is in place before the transaction runs and
        // sees the report arrive on top.
        fragmentManager?.addOnBackStackChangedListener(backStackListener)
    }
    //endregion

    //region parse camera result
    private fun onCameraResult(key: String, bundle: Bundle) {
        // A missing key counts as false, so the tab bar and action bar then stay visible.
        val isCamera = bundle.getBoolean("startCamera", false)
        holder.tabBarHost.visibility = if(isCamera) View.GONE else View.VISIBLE
        holder.actionBar.visibility = if(isCamera) View.GONE else View.VISIBLE
    }
    //endregion

    //region back handler
    override fun isBackPressedSupport(): Boolean {
        // The host is told that this fragment handles back presses itself.
        return true
    }

    override fun onBackPressed(): Boolean {
        // With no child fragments, the whole lookup screen closes.
        if (childFragmentManager.fragments.isEmpty()) {
            this.finishFragment()
        } else {
            val childFragments = childFragmentManager.fragments
            val lastFragment = childFragments.lastOrNull()
            if (lastFragment is CustomArgsFragment) {
                // The top child handles the press only if it is visible and supports back
                // handling; otherwise the parent manager's back stack is popped, not the child's.
                if (lastFragment.isVisible && lastFragment.isBackPressedSupport()) {
                    lastFragment.onBackPressed()
                } else {
                    parentFragmentManager.popBackStack()
                }
            } else {
                parentFragmentManager.popBackStack()
            }
        }
        // The press is always reported as consumed, whichever branch ran.
        return true
    }
    //endregion
}
