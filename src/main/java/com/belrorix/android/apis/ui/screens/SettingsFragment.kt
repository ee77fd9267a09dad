/*
 * Builds the settings screen as a list of SettingItem rows and renders them through an
 * ArrayAdapter. The rows are chosen once, when the fragment is constructed, from
 * PermissionProfileResolver checks and an organisation flag. Each row either runs a navigation
 * action when its label is tapped, or shows a switch whose state comes from initAction and whose
 * changes go to a listener. Most navigation goes out through callInteractionListener with a screen
 * name, while the privacy policy and permissions rows start activities directly. The auto-SOS
 * switch shows a one-time warning dialog remembered in Prefs, and the landscape map switch stores
 * its value and recreates hostActivity.
 */
package com.belrorix.android.apis.ui.screens

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

import com.sydalio.android.ViewHooks
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.permissions.ui.PermissionsActivity
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.panic.PanicModel
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.ui.screens.navigators.ScreenNames
import strings.getLocalizedString

class SettingsFragment : CustomArgsFragment() {

    /**
     * Assigned from outside the fragment; LandscapeMapListener recreates it after a change, and
     * while it is null the new value is stored but nothing is recreated.
     */
    var hostActivity: AppCompatActivity? = null
    private val permissionResolver = PermissionProfileResolver()
    /**
     * Filled in init, so rows appear in the order they are added, and the permission checks are
     * not run again when the view is recreated.
     */
    private val settingItems: MutableList<SettingItem> = ArrayList()

    /**
     * Runs at construction, before any Context is attached; the row lambdas capture this and call
     * requireContext only when they are invoked from the rendered list.
     */
    init {
        settingItems.add(SettingItem(R.string.profile, R.drawable.settings_profile, false, initAction = null, onClick = { openProfile(this) }))
        if (permissionResolver.isViewMessagesPermission() || permissionResolver.isSosOrReporterConfiguration()) {
            settingItems.add(SettingItem(R.string.notifications, R.drawable.settings_ring_tones, false, initAction = null, onClick = { openRingTones(this) }))
        }

        if (permissionResolver.isProtectedByPatternPin()) {
            settingItems.add(SettingItem(R.string.editPasscode, R.drawable.ic_pattern_pin_four_points, false, initAction = null, onClick = { openPatternLock(this) }))
        }
        if (permissionResolver.isAllowedToSetContacts()) {
            settingItems.add(SettingItem(R.string.contacts, R.drawable.settings_contacts_edit, false, initAction = null, onClick = { openContacts(this) }))
        }
        if (permissionResolver.isAllowedToChangePassword()) {
            settingItems.add(SettingItem(R.string.change_password, R.drawable.settings_password_lock, false, initAction = null, onClick = { openChangePassword(this) }))
        }
        settingItems.add(SettingItem(R.string.utilsScreen, R.drawable.settings_util_gear, false, initAction = null, onClick = { openUtilities(this) }))
        // The auto-SOS row needs both the SOS role and the ENABLE_AUTO_SOS org flag; it is a
        // switch row, so onClick is null and its state is read through isPanicPending.
        if (permissionResolver.isSosRoleEnabled && ConfigurationStore.getInstance().orgConfigs.flagCheck(CommonConsts.OrgConfigs.ENABLE_AUTO_SOS)) {
            settingItems.add(SettingItem(R.string.sosOnNextOpen, R.drawable.ic_life_wheel, true, PanicToggleListener(), { isPanicPending(this) }, null))
        }

        if (PermissionProfileResolver().isSupervisor()) {
            settingItems.add(SettingItem(R.string.landscapeSupervisorMap, R.drawable.ic_settings_map, true, LandscapeMapListener(), { isLandscapeShowMap(this) }, null))
        }

        settingItems.add(SettingItem(R.string.menuPrivacyPolicy, R.drawable.ic_privacy_policy, false, initAction = null, onClick = { openPrivacyPolicy(this) }))
        settingItems.add(SettingItem(R.string.menuPermissions, R.drawable.ic_permissions, false, initAction = null, onClick = { openPermissions(this) }))

        settingItems.add(SettingItem(R.string.about, R.drawable.ic_settings_about_black_48dp, false, initAction = null, onClick = { openAbout(this) }))

    }

    /**
     * Sends the target as a string keyed by the fully qualified name of ScreenNames, so
     * openProfile produces a NavigateToScreenName event whose bundle maps that class name to
     * PROFILE.
     */
    private fun navigateToScreen(screen: String) {
        val bundle = Bundle()
        bundle.putString(ScreenNames::class.java.name, screen)

        callInteractionListener("NavigateToScreenName", bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.settings_screen_layout, container, false)
        val settingsListView = rootView.findViewById<ListView>(R.id.settingsListView)

        // The adapter is backed directly by settingItems, so position n renders settingItems[n].
        settingsListView.adapter = object : ArrayAdapter<SettingItem>(requireContext(), R.layout.settings_item, settingItems) {
            // Only the item's onClick is used; a row without one does nothing when tapped.
            private fun runClickAction(item: SettingItem?, view: View?) {
                item?.let {
                    it.onClick?.invoke()
                }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // A recycled row is reused when one is given, so every view property below is set
                // again for the current item.
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false)
                val item = getItem(position)

                val settingNameTextView = view.findViewById(R.id.settingTextView) as TextView
                settingNameTextView.text = context.getLocalizedString(item?.name ?: 0)

                // Toggle rows react only through their switch; the label listener is cleared so
                // that a recycled row from a navigation item cannot keep its old action.
                if (item == null || !item.hasToggleButton) {
                    settingNameTextView.setOnClickListener { view -> runClickAction(item, view) }
                } else {
                    settingNameTextView.setOnClickListener(null)
                }

                view.findViewById<ImageView>(R.id.settingItemImageView).setImageResource(item?.icon ?: 0)

                val toggleButton = view.findViewById(R.id.settingItemSwitch) as Switch
                // Switches are hidden and disabled for navigation rows, and shown and enabled for
                // toggle rows.
                toggleButton.visibility = if (item != null && item.hasToggleButton) View.VISIBLE else View.GONE
                toggleButton.isEnabled = item != null && item.hasToggleButton

                if (item != null && item.onCheckedChangeListener != null) {
                    toggleButton.setOnCheckedChangeListener(item.onCheckedChangeListener)
                }

                // setChecked fires the checked-change listener attached just above whenever the
                // state differs, so each listener must handle being called with the stored value.
                if (item != null && item.initAction != null) {
                    toggleButton.setChecked(item.initAction.invoke())
                }

                return view
            }
        }
        return rootView
    }

    companion object {

        private fun openProfile(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("PROFILE")
        }

        private fun openRingTones(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("RING_TONES")
        }

        private fun openAbout(settingsFragment: SettingsFragment) {
            settingsFragment.callInteractionListener("NavigateToAboutScreen", Bundle())
        }

        private fun openPatternLock(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("LOCK_PATTERNS_SETTINGS")
        }

        private fun openContacts(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("CONTACTS")
        }

        private fun openChangePassword(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("CHANGE_PASSWORD")
        }

        private fun openUtilities(settingsFragment: SettingsFragment) {
            settingsFragment.navigateToScreen("UTIL_SETTINGS")
        }

        /**
         * Returns false when PanicModel.getInstance yields null.
         */
        private fun isPanicPending(settingsFragment: SettingsFragment): Boolean {
            val pendingPanic = PanicModel.getInstance(settingsFragment.requireContext())
            return pendingPanic?.isPendingPanicActive() ?: false
        }

        private fun isLandscapeShowMap(settingsFragment: SettingsFragment): Boolean {
            return SupervisorMapRepo.isLandscapeShowMap(settingsFragment.requireContext())
        }

        /**
         * Opens EulaActivity with dontShowButtonsProp set, instead of sending an interaction
         * event.
         */
        private fun openPrivacyPolicy(settingsFragment: SettingsFragment) {
            val intent = Intent(settingsFragment.requireContext(), EulaActivity::class.java)
            intent.putExtra("dontShowButtonsProp", true)
            settingsFragment.startActivity(intent)
        }

        private fun openPermissions(settingsFragment: SettingsFragment) {
            val intent = Intent(settingsFragment.requireContext(), PermissionsActivity::class.java)
            intent.putExtra("settings", true)
            settingsFragment.startActivity(intent)
        }
    }

    /**
     * One settings row, where name and icon are resource ids. For switch rows, initAction supplies
     * the switch state each time the row is bound and onCheckedChangeListener receives changes;
     * for other rows, onClick runs on a label tap.
     */
    data class SettingItem(
        @StringRes val name: Int,
        @DrawableRes val icon: Int,
        val hasToggleButton: Boolean,
        val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null,
        val initAction: (() -> Boolean)?,
        val onClick: (() -> Unit)?,
    )

    /**
     * Turning auto-SOS off takes effect at once. Turning it on takes effect at once only if
     * EverShownWarning is already stored; otherwise a warning dialog decides. For example, the
     * first time a user checks the switch, nothing is stored until they press OK.
     */
    private inner class PanicToggleListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            val pendingPanic = PanicModel.getInstance(activity)

            if (!isChecked || Prefs.read(buttonView.context, "EverShownWarning", false)) {
                pendingPanic!!.setPendingPanic(isChecked)
            } else {
                val b = AlertDialog.Builder(buttonView.context)
                ViewHooks.setMessage(ViewHooks.setTitleOnBuilder(b, R.string.exclamationTitle).setIcon(android.R.drawable.ic_dialog_alert), R.string.autoSosWarning)
                ViewHooks.setTitleOnBuilder(b, R.string.exclamationTitle)
                ViewHooks.setPositiveButton(b, android.R.string.ok, PanicConfirmListener())
                ViewHooks.setNegativeButton(b, android.R.string.cancel, PanicCancelListener(buttonView))
                b.setOnCancelListener(PanicCancelListener(buttonView))
                b.show()
            }
        }
    }

    /**
     * Handles both the negative button and a dialog dismissed by back or an outside touch, so
     * every way of leaving the warning without pressing OK unchecks the switch.
     */
    private inner class PanicCancelListener(private val button: CompoundButton) :
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        override fun onCancel(dialog: DialogInterface) {
            clearPendingPanic()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            clearPendingPanic()
        }

        private fun clearPendingPanic(): PanicModel? {
            // Unchecking re-enters PanicToggleListener with false, which clears the pending panic
            // even before the explicit call below.
            button.isChecked = false
            val pendingPanic = PanicModel.getInstance(activity)
            return pendingPanic!!.setPendingPanic(false)
        }
    }

    /**
     * Records that the warning was accepted, so later checks of the switch skip the dialog, and
     * then marks the panic as pending.
     */
    private inner class PanicConfirmListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val parentActivity = activity
            Prefs.write(parentActivity, "EverShownWarning", true)
            val pendingPanic = PanicModel.getInstance(parentActivity)
            pendingPanic!!.setPendingPanic(true)
        }
    }

    private inner class LandscapeMapListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Comparing with the stored value makes the adapter's first setChecked, which repeats
            // the stored state, do nothing instead of writing the value and recreating the
            // activity.
            if (SupervisorMapRepo.isLandscapeShowMap(requireContext()) != isChecked) {
                SupervisorMapRepo.setLandscapeShowMap(requireContext(), isChecked)
                // The host activity is rebuilt so that it is created again under the newly stored
                // landscape map setting.
                this@SettingsFragment.hostActivity?.recreate()
            }
        }
    }

}
