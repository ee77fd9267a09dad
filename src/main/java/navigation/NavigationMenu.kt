/*
 * Builds the side drawer's list of entries, choosing each one from permission checks, the work
 * status and org configuration. It binds the entries to a `ListView` through `NavigationAdapter`.
 * Row clicks go through `ItemClickListener`, which routes on the entry's caption and then forwards
 * the click to the caller's auxiliary listener. The report entry's `enabled` flag is updated in
 * place by quota LiveData observers, and the adapter is then told to redraw. `setupMenu` must run
 * before any click, because it sets the emergency number that the call entry reads.
 */
package navigation

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.appinfo.AppInfo
import app.phone.PhoneDialer
import com.google.android.material.navigation.NavigationView
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.features.zoho.ZohoViewModel
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.ui.screens.SosInstructionsFragment
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import com.belrorix.android.apis.ui.screens.SosInstructionsFragment.Companion.toBundle
import org.koin.core.component.KoinComponent
import strings.ResourceStrings

/**
 * Builds the side navigation menu and handles clicks on its entries.
 */
class NavigationMenu(
    private val activity : FragmentActivity,
    private val navigators : Navigators,
    private val quotaViewModel: QuotaViewModel,
    private val zohoViewModel: ZohoViewModel,
    private val onPanicAction : () -> Unit)
    : KoinComponent {

    /**
     * Written by each `buildMenuItems` run and read when the call entry is clicked. It stays null
     * until the menu is built or while the org config has no such value.
     */
    private var emergencyNumber : String? = null

    /**
     * Created on first use inside `buildMenuItems`, then reused by every later menu build of this
     * instance.
     */
    private val permissionResolver: PermissionProfileResolver by lazy { createPermissionResolver() }

    /**
     * Used by the bottom-part views, which are not list rows. It tells the auxiliary listener
     * about the click with a null parent and view and -1 as both position and id, so that listener
     * must accept those values.
     */
    private fun invokeListener(listener: AdapterView.OnItemClickListener){
        listener.onItemClick(null, null, -1, -1)
    }

    /**
     * The order of the adds is the display order. Home is always first, and each other entry
     * appears only when its check passes. The method also refreshes `emergencyNumber` as a side
     * effect.
     */
    private fun buildMenuItems(): ArrayList<MenuEntry> {
        val isPanicking = SystemState.getWorkStatus() == SystemState.WorkStatus.PANIC
        val orgConfigs = ConfigurationStore.getInstance().orgConfigs
        val navMenuElements = ArrayList<MenuEntry>()

        navMenuElements.add(MenuEntry(R.string.home, R.drawable.home))

        // The SOS row gets its own background colour from resources. Other rows keep the default
        // 0, which is a fully transparent colour.
        if(permissionResolver.isSosRoleEnabled) {
            navMenuElements += MenuEntry(
                R.string.drawer_sos,
                R.drawable.emergency,
                ContextCompat.getColor(activity, R.color.emergencyNavEntryColour)
            )
        }

        emergencyNumber = orgConfigs[CommonConsts.OrgConfigs.NON_EMERGENCY_CALL_CENTRE]
        // A missing or empty configured number adds no call entry.
        if(emergencyNumber != null && emergencyNumber!!.isNotEmpty()) {
            navMenuElements += MenuEntry(R.string.callEmergencyNumber, R.drawable.menu_call)
        }


        if(permissionResolver.isSupervisor()) {
            navMenuElements += MenuEntry(R.string.map, R.drawable.menu_map)
        }

        if(permissionResolver.isReporterPermission()) {
            // The report entry starts disabled. The quota observers registered in `setupMenu`
            // enable it once quota data arrives.
            navMenuElements += MenuEntry(R.string.report, R.drawable.report, enabled = false)
        }

        // The entry needs both the responder role and the journal permission.
        if(permissionResolver.isResponder && permissionResolver.isAllowedToSeeJournal()) {
            navMenuElements += MenuEntry(R.string.incidents, R.drawable.incidents)
        }

        if(permissionResolver.shouldShowSituationScreen()){
            navMenuElements += MenuEntry(R.string.updateSituation, R.drawable.updates)
        }

        if(permissionResolver.isViewMessagesPermission()) {
            navMenuElements += MenuEntry(R.string.messages, R.drawable.messages)
        }

        if(permissionResolver.isDisplayPolicyInApp()){
            navMenuElements += MenuEntry(R.string.policy, R.drawable.policy_shield)
        }

        if(permissionResolver.isDisplayQrScannerOnApp()){
            navMenuElements += MenuEntry(R.string.scanCode, R.drawable.ic_qr_scan)
        }

        if(permissionResolver.isAllowedToSeeAssetLookup()){
            navMenuElements += MenuEntry(R.string.assetLookupName, R.drawable.ic_white_looking_glass)
        }

        if(permissionResolver.isAllowedToUsePtt()){
            navMenuElements += MenuEntry(R.string.pttChannels, R.drawable.ic_white_mic)
        }

        if(permissionResolver.getShowEscortModeOnSideMenu()){
            navMenuElements += MenuEntry(R.string.escortMe, R.drawable.ic_escort_sidenav)
        }

        if (AppInfo.isDebugBuild()) {
            // Shown only in debug builds, with a gray background.
            navMenuElements += MenuEntry(R.string.debug, R.drawable.ic_bug_report_white_48dp, Color.GRAY)
        }

        // Logout is hidden while the work status is PANIC, and also whenever the org flag check is
        // false.
        if (!isPanicking && orgConfigs.flagCheck(13, true)) {
            navMenuElements += MenuEntry(R.string.logout, R.drawable.logout)
        }

        // The caller keeps these same `MenuEntry` objects, so later changes to `enabled` are seen
        // by the adapter.
        return navMenuElements
    }

    private fun createPermissionResolver(): PermissionProfileResolver {
        return PermissionProfileResolver()
    }

    /**
     * A null item turns the report entry on. Otherwise `enabled` mirrors `hasQuota()`. The notify
     * call makes the rows redraw with the faded or normal style.
     */
    private fun onQuotaItemChanged(
        reportMenuItem: MenuEntry,
        arrayAdapter: NavigationAdapter,
        item: QuotaItem?
    ) {
        reportMenuItem?.enabled = item?.hasQuota() ?: true
        arrayAdapter.notifyDataSetChanged()
    }

    /**
     * Looks only at the OpenIncident quota in the whole list. If that quota is absent, nothing
     * changes and the adapter is not notified.
     */
    private fun onQuotaListChanged(
        reportMenuItem: MenuEntry,
        arrayAdapter: NavigationAdapter,
        itemList: List<QuotaItem>,
    ) {
        val openIncidentQuota = itemList.find { it.quotaTypeValue == QuotaRepo.QuotaType.OpenIncident.value }
        openIncidentQuota?.let { quotaItem ->
            reportMenuItem?.enabled = quotaItem.hasQuota() ?: true
            arrayAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The bottom-part handlers each do their action first and then notify the auxiliary listener
     * through `invokeListener`.
     */
    private fun onSettingsClick(listener: AdapterView.OnItemClickListener) {
        navigators.goToScreen(ScreenNames.SETTINGS)
        invokeListener(listener)
    }

    private fun onTutorialClick(listener: AdapterView.OnItemClickListener) {
        navigators.goToScreen(ScreenNames.SOS_INSTRUCTION_SCREEN,
            SosInstructionsFragment.Mode.Menu.toBundle())
        invokeListener(listener)
    }

    private fun onSupportClick(listener: AdapterView.OnItemClickListener){
        zohoViewModel.openChat()
        invokeListener(listener)
    }

    /**
     * Each call builds a new entry list and a new adapter, and registers new quota observers.
     * Those observers are tied to the activity's lifecycle.
     */
    fun setupMenu(navigationView : NavigationView, auxClickListener : AdapterView.OnItemClickListener) {
        val navList = navigationView.findViewById<ListView>(R.id.nav_view_list)
        val navMenuElements = buildMenuItems()
        val arrayAdapter = NavigationAdapter(activity, navMenuElements)
        navList.adapter = arrayAdapter
        // The click listener shares this adapter, so a clicked position maps to the same entry
        // that is shown.
        navList.setOnItemClickListener(ItemClickListener(arrayAdapter, navigators, auxClickListener, onPanicAction))

        // this part disables the option to report a new incident if the user doesnt have enough quota credits
        val reportMenuItem = navMenuElements.find { it.caption == R.string.report }
        // The report entry exists only with the reporter permission. Two LiveData sources can then
        // change its state, and whichever emits last decides it.
        reportMenuItem?.let {reportMenu ->
            quotaViewModel.getQuotaItem(QuotaRepo.QuotaType.OpenIncident).observe(activity) { item ->
                onQuotaItemChanged(reportMenu, arrayAdapter, item)
            }
            quotaViewModel.onQuotaChanged.observe(activity) { itemList ->
                onQuotaListChanged(reportMenu, arrayAdapter, itemList)
            }
        }

        // The settings view is always visible.
        navigationView.findViewById<View>(R.id.sideMenuBottonPartSettings).setOnClickListener {
            onSettingsClick(auxClickListener)
        }

        navigationView.findViewById<View>(R.id.sideMenuBottomPartTutorial)
                .let {
                    ConfigurationStore.getInstance()
                    // Visibility comes from the static resolver check, not from this class's
                    // lazily created resolver.
                    it.visibility = if(PermissionProfileResolver.showTutorialOnSideMenu()) View.VISIBLE else View.GONE
                    it.setOnClickListener { onTutorialClick(auxClickListener) }
                }

        navigationView.findViewById<View>(R.id.sideMenuBottomPartSupport)
            .let {
                val supportIsVisible = PermissionProfileResolver.showTechSupport()
                // The support view is hidden when `showTechSupport()` is false. Its click opens
                // the chat.
                it.visibility = if(!supportIsVisible) View.GONE else View.VISIBLE
                it.setOnClickListener { onSupportClick(auxClickListener) }
            }
    }

    /**
     * An inner class, so it can read the outer `activity` and `emergencyNumber`.
     */
    private inner class ItemClickListener(
        private val adapter : NavigationAdapter,
        private val navigators : Navigators,
        private val auxClickListener: AdapterView.OnItemClickListener,
        val onPanicAction: () -> Unit) : AdapterView.OnItemClickListener
    {
        // A disabled entry returns early, so it neither navigates nor reaches the auxiliary
        // listener. Matching on the caption means a caption with no branch here still falls
        // through to the forward at the end.
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, itemId: Long) {
            val entry = adapter.getItem(position)
            if (!entry.enabled) return

            when (entry.caption) {

                R.string.home -> {
                    navigators.goToScreen(ScreenNames.DASHBOARD)
                    // Home clears the navigate-from-menu flag, while the map entry sets it to
                    // true.
                    SupervisorMapRepo.setNavigateFromMenu(activity, false)
                }

                R.string.drawer_sos -> onPanicAction()

                R.string.assetLookupName -> navigators.goToScreen(ScreenNames.ASSET_LOOKUP_SEARCH)

                R.string.escortMe -> navigators.goToScreen(ScreenNames.ESCORT)

                R.string.callEmergencyNumber -> {
                    val context = view.context

                    // Uses the number saved by the last `buildMenuItems` run.
                    PhoneDialer.dialNumber(context, emergencyNumber)
                }

                R.string.map -> {
                    navigators.goToScreen(ScreenNames.INCIDENTS_MAP)
                    SupervisorMapRepo.setNavigateFromMenu(activity, true)
                }

                R.string.report -> navigators.goToScreen(ScreenNames.REPORTER)

                R.string.incidents -> navigators.goToScreen(ScreenNames.INCIDENTS)

                R.string.updateSituation -> navigators.goToScreen(ScreenNames.UPDATE)

                R.string.messages -> navigators.goToScreen(ScreenNames.MESSAGES)

                R.string.policy -> navigators.goToScreen(ScreenNames.POLICY_SCREEN)

                R.string.scanCode -> navigators.goToScreen(ScreenNames.SCAN_CODE_SCREEN)

                R.string.pttChannels -> navigators.goToScreen(ScreenNames.PTT)

                R.string.logout -> navigators.showLogoutDialog()

                R.string.debug -> {
                    navigators.goToScreen(ScreenNames.DEBUG)
                }
            }

            // Runs after routing for every enabled entry, whether or not its caption had a branch.
            auxClickListener.onItemClick(parent, view, position, itemId)
        }

    }

    /**
     * Keeps the entries in an array that holds the same `MenuEntry` references. A change to
     * `enabled` is therefore shown after `notifyDataSetChanged` without rebuilding the list.
     */
    private class NavigationAdapter(
        private val activity : Activity,
        data : ArrayList<MenuEntry>) : BaseAdapter()
    {
        private var items : Array<MenuEntry> = data.toTypedArray()

        init {
            setItems(data)
        }

        private fun setItems(items: ArrayList<MenuEntry>) {
            this.items = items.toTypedArray()
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): MenuEntry {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // The id is the row's position, and it is passed on unchanged to the auxiliary
            // listener.
            return position.toLong()
        }

        /**
         * Reuses `convertView` when it is given. Because rows are recycled, both branches below
         * set alpha and background, so a reused row never keeps the previous entry's state.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            val inflater = activity.layoutInflater
            val rowView = convertView ?: inflater.inflate(R.layout.nav_menu_row, parent, false)
            val item = getItem(position)
            val condition = rowView.findViewById<TextView>(R.id.nav_menu_row_text)
            condition.text = ResourceStrings.getString(activity, item.caption)

            val image: ImageView = rowView.findViewById(R.id.nav_menu_row_icon)
            image.setImageResource(item.drawableResource)

            // a disabled entry is shown faded and gray
            if(item.enabled) {
                rowView.alpha = 1f
                rowView.setBackgroundColor(item.backgroundColour)
            } else {
                rowView.alpha = 0.5f
                rowView.setBackgroundColor(Color.GRAY)
            }

            return rowView
        }

    }

    /**
     * `caption` is a string resource id that serves both as the row text and as the routing key in
     * `ItemClickListener`. Two entries with the same caption would take the same action. `enabled`
     * is the only mutable field, and only the quota observers change it after the menu is built.
     */
    private class MenuEntry(
        val caption: Int,
        val drawableResource: Int,
        val backgroundColour: Int = 0,
        var enabled:Boolean = true)

}
