/*
 * Shows a tabbed control for choosing the user's duty state and hosts the settings fragment for
 * the chosen state in a child container. Tabs are created in onCreateView for on-call and, when
 * the offline permission resolves true, offline. Each tab is tagged with a TabIds and recorded in
 * a map by duty type. Selecting a tab asks MusScreensModel to change the duty state, then swaps
 * the child fragment. The model's DUTY_MODE_CHANGE callback and onResume both read the model's
 * current state back into the selected tab. The callback also shows a result toast.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.sydalio.android.ViewHooks
import com.google.android.material.tabs.TabLayout
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.utils.threading.JobManager
import java.util.EnumMap
import strings.ResourceStrings

class MusStatusSettingsFragment : MusSubFragment() {

    private lateinit var model: MusScreensModel
    private var currentTabId: TabIds? = null
    /**
     * Held in a field so that the same instance is passed to register in onCreateView and to
     * unregister in onDestroyView.
     */
    private val onDutyStateChange = OnDutyStateChange()

    /**
     * Filled only by addTab, so a lookup for a duty type whose tab was never added returns null.
     */
    private val dutyTypeTabEnumMap =
        EnumMap<MusScreensModel.DutyType, TabLayout.Tab>(MusScreensModel.DutyType::class.java)

    /**
     * Inflates the custom tab layout, sets its icon and caption, and tags the tab with tabId. If
     * the custom view is null, the tab is neither mapped nor added. The same layout is returned
     * either way.
     */
    private fun addTab(tabLayout: TabLayout, iconId: Int, captionId: Int, tabId: TabIds): TabLayout {
        val tab = tabLayout.newTab().setCustomView(R.layout.curtain_availability_tab_layout)
        val customView = tab.customView
        if (customView == null)
            return tabLayout

        val icon: ImageView = customView.findViewById(R.id.curtainAvailabilityTabIcon)
        icon.setImageResource(iconId)

        val text = customView.findViewById<TextView>(R.id.curtainAvailabilityTabText)
        text.text = ResourceStrings.getString(this, captionId)

        tab.tag = tabId

        // A second tab for the same duty type would replace the first in the map.
        dutyTypeTabEnumMap[tabId.dutyType] = tab

        tabLayout.addTab(tab)

        return tabLayout
    }

    private fun findTabById(type: MusScreensModel.DutyType?): TabLayout.Tab? {
        // No duty state yet (null) selects no tab.
        return type?.let { dutyTypeTabEnumMap[it] }
    }

    /**
     * Runs only while the view exists and is visible. The tab is selected before the listener is
     * attached, so this programmatic selection does not reach TabListener and cannot start a state
     * change. Clearing the listeners first keeps repeated onResume calls from stacking several
     * TabListeners.
     */
    private fun selectTabFromModel() {
        if (view != null && isVisible) {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.stateSettingsSwitch)
            val tab = dutyTypeTabEnumMap[model.currentDutyState]
            tab?.select()

            tabLayout.clearOnTabSelectedListeners()
            tabLayout.addOnTabSelectedListener(TabListener())

            tab?.let { setupTab(it) }
        }
    }

    /**
     * Returns early when the tab is already the shown one, so the child fragment is not replaced
     * again. A tab without a TabIds tag throws. currentTabId is updated even when no activity is
     * attached and no transaction is committed.
     */
    private fun setupTab(tab: TabLayout.Tab): TabIds? {
        val tabId: TabIds? = tab.tag as TabIds?

        if (tabId != null && tabId == currentTabId) {
            return tabId
        }

        currentTabId = tabId

        val targetFragment = when (tabId) {
            TabIds.ON_CALL -> OnCallSettingsFragment()
            TabIds.ON_DUTY -> OnDutySettingsFragment()
            TabIds.OFFLINE -> OfflineSettingsFragment()
            else -> throw RuntimeException("Huh?! Illegal tab?")
        }

        activity?.let {
            childFragmentManager
                .beginTransaction()
                .replace(R.id.stateSettingsContainer, targetFragment, tabId!!.name)
                .commit()
        }

        return tabId
    }


    private inner class TabListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {}
        override fun onTabUnselected(tab: TabLayout.Tab) {}
        override fun onTabSelected(tab: TabLayout.Tab) {
            val context = activity ?: return

            // This is a no-op when the tapped tab already matches the model's state, for example
            // when the tab is re-selected at the end of the refused branch below.
            if (tab.tag == TabIds.valueOf(model.currentDutyState)) {
                return // No change.
            }

            val tabId: TabIds = tab.tag as TabIds? ?: return

            // Do we even allow that change?
            if (model.canNavigateToDutyTab(tabId.dutyType)) {
                // The spinner is turned off early only when setCurrentDutyState returns false.
                // Either way the child fragment is swapped and busy(false) follows.
                busy(true)
                if (!model.setCurrentDutyState(tabId.dutyType, true)) {
                    busy(false)
                }
                setupTab(tab)
                busy(false)
            } else {
                // The change is refused. An error dialog names the target state, and the tab of
                // the actual current state is selected again so the tabs match the model.
                val captions = MusCaptionsAndIcons(model)
                val stateString = ViewHooks.getText(this@MusStatusSettingsFragment, captions.getDutyStateCaption(tabId.dutyType))
                ViewHooks.setPositiveButtonDialog(
                    ViewHooks.setTitleOnDialog(AlertDialog.Builder(context), R.string.error)
                        .setMessage(str(R.string.cannotChangeStatusWhileActiveInIncident, stateString)),
                    android.R.string.ok
                ) { dialog, _ -> dialog.dismiss() }
                    .show()

                findTabById(model.currentDutyState)?.select()
            }
        }
    }

    /**
     * On a successful result it asks LocationFacade to send the best location. In every case it
     * stops the spinner. On the main thread, and only while visible and resumed, it re-selects the
     * model's tab, swaps the child fragment and toasts success or failure.
     */
    private inner class OnDutyStateChange : MusScreensModel.StateChangeListener {
        override fun onStateChange(
            event: MusScreensModel.Event,
            resultSuccessful: Boolean
        ) {
            if (resultSuccessful) {
                context?.let { LocationFacade[it].sendBestLocation(1000L) }
            }

            busy(false)
            JobManager.runMain {
                if (isVisible && isResumed) {
                    val tab = findTabById(model.currentDutyState)
                    tab?.select()
                    tab?.let { setupTab(it) }
                    Toast.makeText(
                        activity,
                        ViewHooks.getText(
                            this@MusStatusSettingsFragment,
                            if (resultSuccessful) R.string.sent_successfully else R.string.failed_to_send
                        ),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        }
    }

    private enum class TabIds(val dutyType: MusScreensModel.DutyType) {
        ON_CALL(MusScreensModel.DutyType.ON_CALL),
        ON_DUTY(MusScreensModel.DutyType.ON_DUTY),
        OFFLINE(MusScreensModel.DutyType.OFFLINE);

        companion object {
            /**
             * Linear search by duty type, returning null for no match or a null type. For example,
             * DutyType.OFFLINE gives OFFLINE.
             */
            fun valueOf(type: MusScreensModel.DutyType?): TabIds? {
                for (id: TabIds in values()) {
                    if (id.dutyType == type)
                        return id
                }
                return null
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an activity no view is built and model stays uninitialized. That is why
        // onDestroyView checks isInitialized.
        val context = activity ?: return null

        val view = inflater.inflate(R.layout.state_settings_layout, container, false)
        model = MusScreensModel.getInstance(context)

        addTab(
            view.findViewById(R.id.stateSettingsSwitch),
            R.drawable.tab_oncall_img,
            R.string.onCall,
            TabIds.ON_CALL
        )
        if (PermissionProfileResolver().isOfflinePermission()) {
            addTab(
                view.findViewById(R.id.stateSettingsSwitch),
                R.drawable.tab_offline_img,
                R.string.offline,
                TabIds.OFFLINE
            )
        }

        model.register(MusScreensModel.Event.DUTY_MODE_CHANGE, onDutyStateChange)

        MusScreensModel.bootLog("${this::class.java.simpleName} onCreateView")

        return view
    }

    override fun onDestroyView() {
        if (this::model.isInitialized) {
            model.unregister(MusScreensModel.Event.DUTY_MODE_CHANGE, onDutyStateChange)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Brings the tab selection in line with any state change made while the fragment was not
        // resumed.
        selectTabFromModel()
    }
}
