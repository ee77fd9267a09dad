/*
 * Shows app screens by adding fragments to the hosting activity's containers and keeps the toolbar
 * in step with whichever screen is on top. goToScreen builds the fragment for a screen and tags it
 * and its back-stack entry with the screen's name. resolveCurrentScreen, saveState,
 * setCustomArgsForFragments and the back handling all find screens again through that name.
 * onBackStackChange refreshes the toolbar through updateTopBar and starts LockPatternActivity for
 * protected screens, and handleActivityResult consumes that activity's result. The MusFragment
 * overlay sits in its own container under the fixed tag "MusFragment".
 */
package com.belrorix.android.apis.ui.screens.navigators

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.debugstuff.DebugListFragment
import com.belrorix.android.apis.features.channels.ui.channel.ChannelsFragment
import com.belrorix.android.apis.features.map.SupervisorMapFragment
import com.belrorix.android.apis.features.map.repo.SupervisorMapRepo
import com.belrorix.android.apis.features.notification.ui.NotificationFragment
import com.belrorix.android.apis.features.policies.ui.PolicyFragment
import com.belrorix.android.apis.features.policies.ui.PolicyQrScannerFragment
import com.belrorix.android.apis.features.reporter.ui.ReporterFragment
import com.belrorix.android.apis.features.updates.ui.UserUpdateFragment
import com.belrorix.android.apis.lifecycle.LifeCycleShell
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.fetchers.UserDetailsFetcher
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.model.lockpattern.LockPatternModel
import com.belrorix.android.apis.model.panic.PanicShell
import com.belrorix.android.apis.model.storage.Prefs
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.subsystems.escortsubsystem.EscortFragment
import com.belrorix.android.apis.subsystems.messagesubsystem.MessageFrameFragment
import com.belrorix.android.apis.subsystems.searchableassets.ui.AssetLookupSearchFragment
import com.belrorix.android.apis.ui.screens.AboutActivity
import com.belrorix.android.apis.ui.screens.ChangePasswordFragment
import com.belrorix.android.apis.ui.screens.ContactsFragment
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.ui.screens.FragmentEventListener
import com.belrorix.android.apis.ui.screens.JournalFragment
import com.belrorix.android.apis.ui.screens.LockPatternActivity
import com.belrorix.android.apis.ui.screens.LockPatternSettingsFragment
import com.belrorix.android.apis.ui.screens.ProfileFragment
import com.belrorix.android.apis.ui.screens.ResponderFragment
import com.belrorix.android.apis.ui.screens.RingTonesFragment
import com.belrorix.android.apis.ui.screens.SettingsFragment
import com.belrorix.android.apis.ui.screens.SosInstructionsFragment
import com.belrorix.android.apis.ui.screens.SplashActivity
import com.belrorix.android.apis.ui.screens.UtilSettingsFragment
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments.MusFragment
import com.belrorix.android.apis.utils.coroutines.launchUI

import app.config.defaults.UriUtils
import app.fragments.filterBackStack
import app.fragments.popFilteredBackStack
import app.image.ImageLoader

import strings.ResourceStrings
import app.localization.LocalizedStrings

import com.sydalio.android.ViewHooks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference
import java.util.EnumSet

/**
 * Handles the in-app navigation: screens are shown by swapping fragments in the
 * containers of the hosting activity instead of starting separate activities.
 */
class Navigators(
    private var hostingActivity: AppCompatActivity,
    fragmentCallback: FragmentEventListener
) {

    companion object {

        /**
         * Screens that need the lock pattern. onBackStackChange checks the top screen against this
         * set, and handleActivityResult pops every entry named after a member of it when the
         * unlock is cancelled or the password is forgotten.
         */
        private val SET_OF_PROTECTED_SCREENS = EnumSet.of(
            ScreenNames.RESPONDER,
            ScreenNames.INCIDENTS,
            ScreenNames.INCIDENTS_MAP,
            ScreenNames.MESSAGES,
            ScreenNames.MESSAGES_READER
        )

        /**
         * Screens whose existing instance goToScreen reuses by popping back to it, instead of
         * always adding a new fragment.
         */
        private val PTT_SCREENS = EnumSet.of(
            ScreenNames.PTT
        )

        /**
         * Each key in extraFlags becomes a boolean extra set to true. For example, passing "a" and
         * "b" makes the splash intent carry a=true and b=true. SINGLE_TOP reuses a splash activity
         * that is already on top of its task instead of stacking a second one.
         */
        fun startSplashActivity(context: Context, vararg extraFlags: String) {
            (context.startActivity(
                Intent(
                    context,
                    SplashActivity::class.java
                // A new task: a logout that a kick starts calls this from the shell service, not an activity.
                ).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK).also { it ->
                    extraFlags.forEach { key ->
                        it.putExtra(key, true)
                    }
                }
            ))
        }
    }

    /**
     * Created on the first updateTopBar call and reused by later calls, so its cache survives
     * across screen changes.
     */
    private var imageLoader: ImageLoader? = null

    /**
     * Handed to every fragment through setCustomArgs. Because the reference is weak, Navigators
     * does not keep the listener alive by itself.
     */
    private val fragmentCallbackRef = WeakReference(fragmentCallback)

    /**
     * Holds the wrapper made by the lambda constructor, which nothing else references.
     */
    private var wrappedCallback: FragmentEventListener? = null

    /**
     * Adapts a plain lambda into a FragmentEventListener so callers need not write the interface
     * themselves.
     */
    constructor(hostingActivity: AppCompatActivity, fragmentCallback: (Fragment, String, Bundle?) -> Unit) : this(
        hostingActivity, object : FragmentEventListener {
            override fun onFragmentEvent(fragment: Fragment, type: String, arguments: Bundle?) {
                fragmentCallback(fragment, type, arguments)
            }
        }
    ) {
        // The anonymous listener is reachable only through the weak reference. Storing it in this
        // field gives it a strong reference, so it is not collected while this Navigators lives.
        wrappedCallback = fragmentCallbackRef.get()
    }


    /**
     * Taken once from the activity at construction. Every later transaction, pop and lookup in
     * this class goes through this manager.
     */
    private val fragmentManager: FragmentManager = hostingActivity.supportFragmentManager

    /**
     * Two modes, chosen by the screen's label resource. A positive id shows a text title and hides
     * both logos. Zero or a negative id shows the organisation logo and, if permitted, the group
     * logo.
     */
    fun updateTopBar(screenNames: ScreenNames) {
        if (imageLoader == null) {
            imageLoader = ImageLoader(hostingActivity, 512 * 1024)
        }

        val toolbar = hostingActivity.findViewById<Toolbar>(R.id.toolbar)
        val logoImageView = toolbar.findViewById<ImageView>(R.id.logoImage)
        val groupLogoImageView = toolbar.findViewById<ImageView>(R.id.groupLogoImage)

        // For example, a screen with labelResId 0 takes the logo branch. A screen with a real
        // string id gets that string as its title.
        val resId = screenNames.labelResId
        if (resId > 0) {
            toolbar.title = ResourceStrings.getString(hostingActivity, resId)
            toolbar.logo = null
            logoImageView.visibility = View.GONE
            groupLogoImageView.visibility = View.GONE
        } else {
            val orgConfigData = ConfigurationStore.getInstance().orgConfigs
            val logoUrl = orgConfigData[CommonConsts.OrgConfigs.ORGANISATION_LOGO]
            // A missing logo URL is encoded as an empty path. The branch below depends on whether
            // the encoder returns null.
            val encoded = UriUtils.encodePathSegments(logoUrl ?: "")

            if (encoded != null) {
                // The callback may run after this method returns. In both of its outcomes it
                // clears the title, so only the image, or nothing, stays in the bar.
                imageLoader?.load(encoded) { _, bitmap ->
                    if (bitmap != null) {
                        logoImageView.setImageBitmap(bitmap)
                        toolbar.title = ""
                        logoImageView.visibility = View.VISIBLE
                        logoImageView.setImageBitmap(bitmap)
                        // In right-to-left layouts FIT_END pins the logo to the end of the view,
                        // the side where the title would start.
                        val dir = logoImageView.context.resources.configuration.layoutDirection
                        if (dir == View.LAYOUT_DIRECTION_RTL) {
                            logoImageView.scaleType = ImageView.ScaleType.FIT_END
                        }
                    } else {
                        logoImageView.visibility = View.GONE
                        toolbar.title = ""
                    }
                }
            } else if (orgConfigData.isValid()) {
                // This branch runs only when encoded is null, so TextUtils.isEmpty is true and the
                // built-in wl_logo drawable is shown.
                if (TextUtils.isEmpty(encoded)) {
                    logoImageView.setImageResource(R.drawable.wl_logo)
                }
                logoImageView.visibility = View.VISIBLE
            } else {
                // The configuration is not valid yet, so the logo cannot be chosen now.
                // orgConfigListener is registered for "OrgConfigUpdatedEvent" and reveals the logo
                // view when that event fires. Each call points the shared listener at the current
                // logo view.
                val fn = ConfigurationStore.getInstance().registrar
                (fn.register(
                    "OrgConfigUpdatedEvent",
                    orgConfigListener.apply {
                        imageViewRef = WeakReference(logoImageView)
                    }
                ))
            }

            // In logo mode the toolbar never shows a title, even before any async image load
            // finishes.
            toolbar.title = ""
            val groupLogoUrl = if (PermissionProfileResolver.showGroupIcon()) {
                // The try covers a missing userDetails or an empty departments list. Either case
                // yields "", which hides the group logo.
                try {
                    ConfigurationStore.getInstance().userDetails.departments[0].iconUrl
                } catch (e: Exception) {
                    ""
                }
            } else {
                ""
            }
            if (groupLogoUrl != null && groupLogoUrl.isNotEmpty()) {
                // load returns a bitmap it already has, or null. The callback handles whatever
                // arrives later.
                val cachedBitmap = imageLoader?.load(groupLogoUrl) { _, bitmap ->
                    if (bitmap != null) {
                        groupLogoImageView.setImageBitmap(bitmap)
                        groupLogoImageView.visibility = View.VISIBLE
                    } else {
                        groupLogoImageView.visibility = View.GONE
                    }
                }
                // show the bitmap returned right away, if any
                if (cachedBitmap != null) {
                    groupLogoImageView.setImageBitmap(cachedBitmap)
                }
                // With no cached bitmap the view starts hidden. The callback above makes it
                // visible once a bitmap is delivered.
                groupLogoImageView.visibility = if (cachedBitmap != null) View.VISIBLE else View.GONE
            } else {
                groupLogoImageView.visibility = View.GONE
            }
        }
    }

    /**
     * Declared after updateTopBar, but property initializers run during construction, so it exists
     * before any method can be called.
     */
    private val orgConfigListener = OnOrgConfigChange()

    /**
     * Inner class, so each instance belongs to one Navigators. It holds only a weak reference to
     * the logo view, so a listener kept by the configuration store does not keep the view alive.
     */
    private inner class OnOrgConfigChange : Runnable {
        var imageViewRef: WeakReference<ImageView>? = null

        // May be invoked by the configuration store, so the view change is wrapped in launchUI. If
        // the view has already been collected, get() returns null and nothing happens. Exceptions
        // from touching the view are swallowed.
        override fun run() {
            launchUI {
                try {
                    imageViewRef?.get()?.apply {
                        visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    private fun getLocalizedString(resId: Int, vararg formatArgs: Any?): String {
        // Any null result from LocalizedStrings is turned into an empty string, so the dialog
        // builders below always get a non-null text.
        return LocalizedStrings.getString(hostingActivity, resId, *formatArgs) ?: ""
    }

    private fun showNotAllowedDialog(screen: ScreenNames?) {
        // Only REPORTER produces a dialog. Any other value, null included, shows nothing.
        if (screen == ScreenNames.REPORTER) {
            AlertDialog.Builder(hostingActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getLocalizedString(R.string.error))
                .setMessage(getLocalizedString(R.string.action_not_allowed))
                .create().show()
        }
    }

    /**
     * Only three screens are gated by the user's permission profile. A null screen is always
     * refused, and every other screen is allowed.
     */
    private fun isScreenPermitted(screen: ScreenNames?): Boolean {
        val pprofile = PermissionProfileResolver(ConfigurationStore.getInstance().userDetails)

        return when (screen) {
            null -> false
            ScreenNames.REPORTER -> pprofile.isReporterPermission()
            ScreenNames.MESSAGES -> pprofile.isViewMessagesPermission()
            ScreenNames.RESPONDER -> pprofile.isResponderRoleEnabled
            else -> true
        }
    }


    /**
     * Gives the top CustomArgsFragment the first chance to handle back. It is found through the
     * last entry of the filtered back stack, by that entry's name used as a tag.
     */
    private fun tryBackInCustomFragment(): Boolean {
        val topFragmentBackStack = fragmentManager.filterBackStack().lastOrNull()

        val topFragment = topFragmentBackStack?.name?.let { name ->
            fragmentManager.findFragmentByTag(name)
        }

        if (topFragment is CustomArgsFragment) {
            // A true result means the fragment consumed the back press, and popBackStackIfNeeded
            // then pops nothing.
            return (topFragment.back())
        }

        return (false)
    }

    //typical back stack logic...
    private fun resolveCurrentScreen(): ScreenNames {
        // Reads the name of the topmost entry. A count of 0 gives index -1 and therefore a null
        // name.
        val currentFragment = (fragmentManager.backStackEntryCount - 1).run {
            if (this >= 0) {
                val name = fragmentManager.getBackStackEntryAt(this).name
                name
            } else {
                null
            }
        }

        // valueOf throws on unknown names, so it runs only after containsName. An empty stack, a
        // null name or a name that isn't a ScreenNames constant all resolve to DASHBOARD.
        return if (currentFragment != null && currentFragment.isNotEmpty() && ScreenNames.containsName(
                currentFragment
            )
        ) {
            ScreenNames.valueOf(currentFragment)
        } else {
            ScreenNames.DASHBOARD
        }
    }

    /**
     * A finishing activity yields null. Callers use the safe-call operator, so their work is
     * skipped instead of touching a dying activity.
     */
    private fun getLiveActivity(): AppCompatActivity? {
        return if (!hostingActivity.isFinishing) {
            hostingActivity
        } else {
            null
        }
    }

    private fun handleTopBarLogo(screen: ScreenNames) {
        // Runs on the activity's lifecycle scope, so the update is cancelled if the activity is
        // destroyed before the coroutine runs.
        getLiveActivity()?.lifecycleScope?.launch(Dispatchers.Main) {
            updateTopBar(screen)
        }
    }

    /**
     * True only when the profile is SOS without responder and the
     * "should_show_instructions_screen" preference is set. A preference that was never written
     * counts as true.
     */
    fun shouldShowSosInstructions(): Boolean {
        val permissionResolver = PermissionProfileResolver()

        val yesPerm = permissionResolver.isSosNoResponder

        if (yesPerm && Prefs.read(
                hostingActivity,
                "should_show_instructions_screen",
                true
            )
        ) {
            return true
        }
        return false
    }

    fun showAbout() {
        AboutActivity.start(hostingActivity)
    }

    fun showLogoutDialog() {
        val builder = AlertDialog.Builder(hostingActivity)
            .setTitle(getLocalizedString(R.string.logout))
            .setMessage(getLocalizedString(R.string.areYouSureLogout))
        // setPositiveButton returns the builder, which is then passed to setNegativeButton. The
        // result of that call is what gets shown.
        ViewHooks.setNegativeButton(
            ViewHooks.setPositiveButton(builder, android.R.string.yes) { dialog, _ ->
                dialog.dismiss()
                // Shows a progress spinner in the overlay container before the logout starts, so
                // the screen is covered while logging out.
                hostingActivity.findViewById<ViewGroup>(R.id.overlayLayout).apply {
                    visibility = View.VISIBLE
                    addView(View.inflate(hostingActivity, R.layout.simple_progress_bar_layout, null))
                }
                // The string passed here is the reason recorded for this logout. The boolean is
                // false for a logout the user starts.
                LifeCycleShell.getInstance().logout(hostingActivity, false, "Log out by user")
            },
            android.R.string.cancel
        ) { dialog, _ ->
            dialog.dismiss()
        }.show()
    }

    /**
     * Updates the top bar for the screen on top of the back stack and asks for the
     * lock pattern when that screen is protected.
     */
    fun onBackStackChange() {
        // Everything below runs in one coroutine on the main thread. handleTopBarLogo starts a
        // second coroutine, so the toolbar update runs after this block.
        getLiveActivity()?.lifecycleScope?.launch(Dispatchers.Main) {

            val newScreen = resolveCurrentScreen()

            handleTopBarLogo(newScreen)

            val appScreenView = hostingActivity.findViewById<View>(R.id.mainContentContainer)

            val screenIntendedToLock = newScreen.run {
                SET_OF_PROTECTED_SCREENS.contains(this)
            }

            val lockPattern = LockPatternModel.getInstance()
            // Hiding the container before starting LockPatternActivity keeps the protected content
            // out of view. handleActivityResult makes it visible again when the result for 0x10C
            // arrives.
            if (lockPattern.isLocked(hostingActivity) && screenIntendedToLock) {
                //hide the view from user, before presenting the lockPattern
                appScreenView.visibility = View.INVISIBLE

                val i = LockPatternActivity.createIntent(hostingActivity)
                hostingActivity.startActivityForResult(i, 0x10C)
            } else {
                appScreenView.visibility = View.VISIBLE
            }

            // Reaching a protected screen while unlocked disarms the timed lock. Unprotected
            // screens never touch the timer.
            if (screenIntendedToLock && !lockPattern.isLocked(hostingActivity)) {
                lockPattern.disarmTimedLock() //remove the timed lock
            }
        }
    }

    /**
     * Only the toolbar is restored, from the screen name written by saveState. The fragments
     * themselves come back through the FragmentManager's own state. A missing or unknown name
     * falls back to DASHBOARD, as in resolveCurrentScreen.
     */
    fun restoreState(savedInstanceState: Bundle) {
        val currentFragment = savedInstanceState.getString("CurrentFragmentBundleKey")

        handleTopBarLogo(
            if (currentFragment != null && currentFragment.isNotEmpty() && ScreenNames.containsName(
                    currentFragment
                )
            ) {
                ScreenNames.valueOf(currentFragment)
            } else {
                ScreenNames.DASHBOARD
            }
        )
    }


    /**
     * Stores the top screen's enum name under the key that restoreState reads.
     */
    fun saveState(savedInstanceState: Bundle) {
        savedInstanceState.putString(
            "CurrentFragmentBundleKey", resolveCurrentScreen().name
        )
    }

    /**
     * Walks every back-stack entry and hands the new listener to each CustomArgsFragment found
     * under that entry's name. Entries without a name are skipped, and so are fragments of other
     * types.
     */
    fun setCustomArgsForFragments(fragmentCallback: FragmentEventListener) {
        val callback = WeakReference(fragmentCallback)
        val totalFrag = fragmentManager.backStackEntryCount
        for (index in 0 until totalFrag) {
            val name = fragmentManager.getBackStackEntryAt(index).name ?: continue
            val fragment = fragmentManager.findFragmentByTag(name)
            if (fragment is CustomArgsFragment) {
                fragment.setCustomArgs(name, callback)
            }
        }
    }

    fun showMusFragment(tabId: MusFragment.MusTabId) {
        // When routine communication is not allowed, the panel is never shown, and any panel
        // already open is closed.
        if (!IncommunicadoManager.canCommunicateOnRoutine(hostingActivity)) {
            removeMusFragment()
            return
        }

        // Looks for an existing panel first. A new one gets an empty Bundle so the tab name can be
        // written into it below.
        var musFragment = fragmentManager.findFragmentByTag("MusFragment") as? MusFragment

        if (musFragment == null) {
            musFragment = MusFragment().apply {
                arguments = Bundle()
            }
        }

        // Acts as a toggle. A panel that is not added is shown with the requested tab. A panel
        // that is already added is removed, whatever tab was asked for.
        if (!musFragment.isAdded) {
            musFragment.arguments?.apply {
                putString("MusFragmentTab", tabId.name)
            }
            val containerView = hostingActivity.findViewById<View>(R.id.musContainer)
            // The fragment receives its container view before the transaction, and the container
            // is made visible before the add is committed.
            musFragment.setContainerRef(containerView)
            containerView.visibility = View.VISIBLE
            // The tag and the back-stack name are both "MusFragment". removeMusFragment relies on
            // that to find the fragment and pop its entry.
            fragmentManager.beginTransaction()
                .add(
                    (R.id.musContainer),
                    (musFragment),
                    "MusFragment"
                )
                .addToBackStack("MusFragment")
                .commit()
        } else {
            removeMusFragment()
        }
    }

    /**
     * Back press order: the top custom fragment first, then a pop, but only when more than one
     * entry remains. For example, with exactly one entry and no custom handling, the method
     * returns false and nothing is popped.
     */
    fun popBackStackIfNeeded(): Boolean {
        val tryBack = tryBackInCustomFragment()
        if (!tryBack && fragmentManager.backStackEntryCount > 1) {
            // Needs at least one visible fragment, because last throws when no element matches the
            // predicate.
            val f = fragmentManager.fragments.last { it.isVisible }
            val backFragmentManager = f.childFragmentManager

            // A visible fragment with its own child back stack pops one child entry instead of a
            // whole screen.
            val surrogateFragmentManager = if (backFragmentManager.backStackEntryCount > 0) {
                backFragmentManager
            } else {
                fragmentManager
            }
            surrogateFragmentManager.popBackStack()
            return (true)
        }
        return tryBack
    }

    /**
     * A MusFragment created here is never added, so its isAdded is false. Only a panel found by
     * its tag and already added is removed.
     */
    fun ensureMusFragment() {
        val musFragment = fragmentManager.findFragmentByTag("MusFragment") as? MusFragment ?: MusFragment().apply {
            arguments = Bundle()
        }
        //check the state of the fragment
        if (musFragment.isAdded) {
            removeMusFragment()
        }
    }

    /**
     * Does nothing when no "MusFragment" is found. Otherwise it removes the fragment, pops its
     * back-stack entry and asks for a deferred refresh of the user details.
     */
    fun removeMusFragment() {
        (fragmentManager.findFragmentByTag("MusFragment") as MusFragment?)?.let { musFragment ->
            fragmentManager.beginTransaction()
                .remove(musFragment)
                .commit()

            // POP_BACK_STACK_INCLUSIVE also pops the "MusFragment" entry itself, not just the
            // entries above it.
            fragmentManager.popBackStack("MusFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val userDetailsFetcher = UserDetailsFetcher()
            userDetailsFetcher.deferredRefreshUserDetails(hostingActivity)
        }
    }

    /**
     * A null target returns immediately. Otherwise all work runs on the main thread, and only
     * while the activity is not finishing.
     */
    fun goToScreen(targetScreen: ScreenNames?, bundle: Bundle? = null) {
        targetScreen ?: return
        val lifeActivity = getLiveActivity()

        lifeActivity?.lifecycleScope?.launch(
            context = Dispatchers.Main
        ) {
            // PANIC never gets a fragment. It is handed to PanicShell along with the bundle.
            if (targetScreen == ScreenNames.PANIC) {
                PanicShell.getInstance(hostingActivity).showPanicMode(hostingActivity, bundle)
                return@launch
            }

            // The not-permitted dialog is passed null here, so a refused screen returns without
            // showing any dialog.
            if (!isScreenPermitted(targetScreen)) {
                showNotAllowedDialog(null)
                return@launch
            }

            var fragment: CustomArgsFragment? = null

            var regenerateIntended = false

            // For PTT screens, an existing instance is reused unless its shouldRegenerate is true.
            if (PTT_SCREENS.contains(targetScreen)) {
                val supportFragmentManager = hostingActivity.supportFragmentManager
                val retainedFragment = supportFragmentManager.findFragmentByTag(targetScreen.name)

                if (retainedFragment is CustomArgsFragment) {
                    val regenerationHint = retainedFragment.shouldRegenerate
                    regenerateIntended = regenerationHint
                }

                // Without regeneration, a new bundle is applied to the retained instance, but only
                // while that instance is in the hierarchy.
                if (!regenerateIntended && bundle != null) {
                    //lets reapply the bundle on the retained instance
                    (retainedFragment as? CustomArgsFragment)?.apply {
                        if (this.isInHierarchy()) {
                            reApplyArguments(bundle)
                        }
                    }
                }

                // With flags 0 this pops everything above the named entry and leaves it on top.
                // INCLUSIVE pops that entry as well. For example, with [DASHBOARD, PTT, SETTINGS]
                // and no regeneration, SETTINGS is popped, PTT is on top, and the method returns
                // below.
                supportFragmentManager.popBackStackImmediate(targetScreen.name, if (regenerateIntended) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)

                val screenMatches = resolveCurrentScreen() == targetScreen

                if (!regenerateIntended && screenMatches) {
                    return@launch
                }
            }

            // Maps each screen to a new fragment. ASSET_LOOKUP_SEARCH and
            // EXPLICIT_ASSET_LOOKUP_SEARCH share a fragment class, and so do CMS and
            // SOS_INSTRUCTION_SCREEN. Screens not listed leave fragment null, so only the pop and
            // the toolbar update below take place.
            when (targetScreen) {
                ScreenNames.DASHBOARD -> {
                    fragment = DashboardV2Fragment()
                    // Opening the dashboard this way also records that the supervisor map was not
                    // reached from the menu.
                    SupervisorMapRepo.setNavigateFromMenu(hostingActivity, false)
                }
                ScreenNames.PROFILE -> fragment = ProfileFragment()
                ScreenNames.INCIDENTS -> fragment = JournalFragment()
                ScreenNames.INCIDENTS_MAP -> fragment = SupervisorMapFragment()
                ScreenNames.REPORTER -> fragment = ReporterFragment()
                ScreenNames.RESPONDER -> fragment = ResponderFragment()
                ScreenNames.UPDATE -> fragment = UserUpdateFragment()
                ScreenNames.MESSAGES -> fragment = MessageFrameFragment()
                ScreenNames.PTT -> fragment = ChannelsFragment()
                ScreenNames.CHANGE_PASSWORD -> fragment = ChangePasswordFragment()
                ScreenNames.CONTACTS -> fragment = ContactsFragment()
                ScreenNames.SETTINGS -> fragment = SettingsFragment().apply {
                    // SettingsFragment is the only screen here that is given the hosting activity
                    // directly.
                    hostActivity = hostingActivity
                }
                ScreenNames.RING_TONES -> fragment = RingTonesFragment()
                ScreenNames.LOCK_PATTERNS_SETTINGS -> fragment = LockPatternSettingsFragment()
                ScreenNames.SOS_INSTRUCTION_SCREEN -> fragment = SosInstructionsFragment()
                ScreenNames.UTIL_SETTINGS -> fragment = UtilSettingsFragment()
                ScreenNames.ESCORT -> fragment = EscortFragment()
                ScreenNames.POLICY_SCREEN -> fragment = PolicyFragment()
                ScreenNames.SCAN_CODE_SCREEN -> fragment = PolicyQrScannerFragment()
                ScreenNames.ASSET_LOOKUP_SEARCH -> fragment = AssetLookupSearchFragment()
                ScreenNames.EXPLICIT_ASSET_LOOKUP_SEARCH -> fragment = AssetLookupSearchFragment()
                ScreenNames.CMS -> fragment = SosInstructionsFragment()
                ScreenNames.DEBUG -> fragment = DebugListFragment()
                ScreenNames.NOTIFICATIONS -> fragment = NotificationFragment()
                else -> {

                }
            }

            if (bundle != null && fragment != null) {
                // The caller's bundle replaces the fragment's arguments as a whole.
                fragment.arguments = bundle
            }


            //pop an existing instance of the screen before adding a new one
            if (fragmentManager.findFragmentByTag(targetScreen.name) != null) {
                // The pop is queued before the add below is committed, so the old instance leaves
                // before the new one with the same tag arrives.
                fragmentManager.popBackStack(
                    targetScreen.name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }

            handleTopBarLogo(targetScreen)

            if (fragment != null) {
                // Both branches pass the screen name as a tag. That is the tag the
                // lookups by entry name search for.
                val isPtt = targetScreen.name.equals("PTT", true)

                // Exceptions thrown while setting up or committing the transaction are swallowed,
                // so a failed navigation leaves the current screen in place.
                try {
                    if (isPtt) {
                        fragment.setCustomArgs(targetScreen.name, fragmentCallbackRef)
                        hostingActivity.supportFragmentManager.beginTransaction().apply {
                            setReorderingAllowed(true)
                            addToBackStack(targetScreen.name)
                            add(R.id.mainContentContainer, fragment, targetScreen.name)
                            commit()
                        }
                    } else {
                        fragment.setCustomArgs(targetScreen.name, fragmentCallbackRef)
                        hostingActivity.supportFragmentManager.beginTransaction().apply {
                            setReorderingAllowed(true)
                            addToBackStack(targetScreen.name)
                            add(R.id.mainContentContainer, fragment, targetScreen.name)
                            commit()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Returns true only for request code 0x10C, the code onBackStackChange uses to start
     * LockPatternActivity. Other codes are left to the caller.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int): Boolean {
        val handled = requestCode == 0x10C
        if (requestCode == 0x10C) {
            // A resultCode of 0 is Activity.RESULT_CANCELED. On cancel or forgot-password, every
            // entry named after a protected screen is popped, so locked content is not left on the
            // stack.
            if (resultCode == 0 || resultCode == LockPatternActivity.getForgotPasswordResult()) {
                val list = SET_OF_PROTECTED_SCREENS.map { it -> it.name }
                hostingActivity.lifecycleScope.launch(Dispatchers.Main) {
                    delay(100)
                    try {
                        fragmentManager.popFilteredBackStack { entry ->
                            list.contains(entry.name)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        if (requestCode == 0x10C) {
            // Undoes the INVISIBLE set in onBackStackChange, whatever result came back.
            hostingActivity.findViewById<View>(R.id.mainContentContainer).visibility = View.VISIBLE
        }

        if (requestCode == 0x10C && resultCode == LockPatternActivity.getForgotPasswordResult()) {
            // After the protected entries are cleared, a forgotten pattern sends the user to the
            // lock pattern settings.
            goToScreen(ScreenNames.LOCK_PATTERNS_SETTINGS)
        }

        return handled
    }

    fun hasBundle(bundle: Bundle?): Boolean {
        return bundle != null
    }
}
