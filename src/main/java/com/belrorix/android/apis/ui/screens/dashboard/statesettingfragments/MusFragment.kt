/*
 * Shows a tabbed settings curtain in which a TabLayout and a ViewPager are kept in step by
 * PageListener, and each page hosts a child settings fragment that TabAdapter places in its own
 * FrameLayout. onCreateView builds the tabs and records their order in tabOrder, which TabAdapter
 * uses to map a page position to a tab id. It also registers OnStateChangeListener with
 * MusScreensModel, so that model events refresh the icons and captions of the tab views kept in
 * tabViewMap. The curtain closes through closeMe, which is reached from the close button, an
 * upward drag on that button, or a fling in the gesture area. onDestroyView unregisters those
 * listeners and removes the tagged child fragments.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import com.belrorix.android.apis.utils.threading.JobManager
import app.appinfo.AppMetadata
import app.localization.LocalizedStrings
import strings.ResourceStrings
import ui.units.DensityConverter
import java.lang.ref.WeakReference
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

class MusFragment : Fragment() {
    companion object {
        const val NAME = "MusFragment"
        /**
         * Argument key whose value must be the name of a MusTabId; onCreateView reads it to pick
         * the tab that is first shown.
         */
        const val BEGIN_WITH_TAB = "MusFragmentTab"
        private const val LOG_TAG = NAME
    }

    private val pageChangeListener by lazy {
        PageListener()
    }

    private var viewPager: ViewPager? = null

    private val model by lazy {
        MusScreensModel.getInstance(requireActivity())
    }

    /**
     * Holds the custom tab view for each tab that was added, so that state events can reach its
     * icon and text views; it is cleared in onDestroyView.
     */
    private val tabViewMap = EnumMap<MusTabId, View>(MusTabId::class.java)
    private var tabMap = EnumMap<MusTabId, TabLayout.Tab>(MusTabId::class.java)
    private var tabToNavigateTo: TabLayout.Tab? = null
    /**
     * Tab ids in the same order as the TabLayout positions, because addTab appends to both at
     * once; TabAdapter.instantiateItem indexes it by page position.
     */
    private val tabOrder = mutableListOf<MusTabId>()

    /**
     * Set in onSaveInstanceState and cleared again in onCreateView and onResume; viewTreeActivated
     * checks it so tab views are not touched once state has been saved.
     */
    private val isInstanceBeingShutdown = AtomicBoolean(false)
    /**
     * When setContainerRef has already supplied a view, onCreateView keeps it; otherwise it falls
     * back to the inflation container, which onDestroyView later hides.
     */
    private var containerRef = WeakReference<View?>(null)

    private val iconResolver by lazy {
        MusCaptionsAndIcons(model)
    }

    private lateinit var onStateChangeListener: OnStateChangeListener

    private fun addTab(
        tabLayout: TabLayout,
        tabId: MusTabId,
        @DrawableRes iconResource: Int,
        @StringRes labelResource: Int,
        @StringRes stateResource: Int
    ) {
        // The arguments are passed to createTabView by position, so its labelResource parameter
        // receives this stateResource and the other way round; as a result the caption lands in
        // curtainTabBarContent, the same view that stateChangeInternal refreshes, and the fixed
        // heading lands in curtainTabBarWhat.
        val tab =
            tabLayout
                .newTab()
                .setCustomView(createTabView(tabId, tabLayout, iconResource, stateResource, labelResource))
        tabLayout.addTab(tab)
        tabMap[tabId] = tab
        tabOrder.add(tabId)
    }

    private fun addTabs(tabLayout: TabLayout) {
        val activity = activity ?: return
        // Clearing first keeps tabOrder aligned with the freshly inflated TabLayout when the view
        // is created again.
        tabOrder.clear()

        // The tab order is DUTY (only when duty mode may be viewed), then LOCATION (always), then
        // COMMUNICATION (unless the manifest flag hides it); NOTIFICATIONS is never added, so page
        // 0 may be LOCATION.
        if (MusScreensModel.canViewDutyMode()) {
            addTab(
                tabLayout = tabLayout,
                tabId = MusTabId.DUTY,
                iconResource = iconResolver.getDutyStateIcon(),
                labelResource = iconResolver.getDutyStateCaption(model.currentDutyState),
                stateResource = R.string.state
            )
        }

        addTab(
            tabLayout = tabLayout,
            tabId = MusTabId.LOCATION,
            iconResource = iconResolver.getLocationIcon(),
            labelResource = iconResolver.getLocationCaption(),
            stateResource = R.string.location
        )

        val config = AppMetadata(activity)
        // Read from the app metadata at each view creation, so the communication tab can be hidden
        // by configuration alone.
        val concealCommunicationTab = config.getMetaBoolean("conceal_communication_tab")

        if (!concealCommunicationTab) {
            addTab(
                tabLayout = tabLayout,
                tabId = MusTabId.COMMUNICATION,
                iconResource = iconResolver.getCommunicationIcon(),
                labelResource = iconResolver.getCommunicationCaption(),
                stateResource = R.string.communication
            )
        }
    }

    /**
     * Immediately removes this fragment from the activity backstack. This method is synchronous
     * and as such MUST be called from the main UI thread.
     */
    internal fun closeMe() {
        // If this method has already been called then early return to avoid recursion.
        if (!closing.compareAndSet(false, true)) {
            return
        }
        // If fragmentManager is null, none of these steps run, yet the closing flag stays set, so
        // this instance will not try to close again.
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        // Its back stack entry goes too (as Navigators.removeMusFragment does), or the next curtain reuses this removed one.
        fragmentManager?.popBackStack("MusFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Runs the removal and pop right away, which is what makes closeMe synchronous.
        fragmentManager?.executePendingTransactions()
    }

    private fun createTabView(
        tabId: MusTabId,
        tabLayout: TabLayout,
        @DrawableRes iconResource: Int,
        @StringRes labelResource: Int,
        @StringRes stateResource: Int
    ): View {
        // Inflated without a parent; TabLayout attaches it through setCustomView.
        val view =
            View.inflate(
                tabLayout.context,
                R.layout.curtain_one_curtain_tab_layout,
                null
            )
        view.findViewById<ImageView>(R.id.curtainTabBarIcon)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    tabLayout.context,
                    iconResource
                )
            )
        view.findViewById<TextView>(R.id.curtainTabBarContent)
            .setText(ResourceStrings.getString(this, stateResource))

        view.findViewById<TextView>(R.id.curtainTabBarWhat)
            .setText(ResourceStrings.getString(this, labelResource))
        tabViewMap[tabId] = view
        return view
    }

    /**
     * Finds children only by the three class-name tags that TabAdapter uses when it replaces a
     * page frame, so overlay fragments added under other tags are left alone.
     */
    private fun destroyFragmentHierarchy() {
        try {
            val transaction = childFragmentManager.beginTransaction()
            val tags =
                listOf(
                    MusStatusSettingsFragment::class.java.simpleName,
                    MusLocationSettingsFragment::class.java.simpleName,
                    CommunicationSettingsFragment::class.java.simpleName
                )
            val fragments =
                tags
                    .map {
                        childFragmentManager.findFragmentByTag(it)
                    }.filterNotNull()

            for (frag in fragments) {
                transaction.remove(frag)
            }
            transaction.commit()
        } catch (_: Exception) {
            // Closing fragments is best effort.
        }
    }

    /**
     * Returns an empty string when LocalizedStrings resolves nothing.
     */
    fun str(id: Int, vararg arguments: Any?): String =
        LocalizedStrings.resolveString(resources, id, *arguments).orEmpty()

    private fun viewTreeActivated(): Boolean {
        val activity = activity
        // Gates every UI refresh from model events: all four conditions must hold, so events that
        // arrive while the activity is finishing, after the view is gone, or after state is saved
        // change nothing.
        return activity != null && !activity.isFinishing && view != null && !isInstanceBeingShutdown.get()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activity = activity ?: return null

        containerRef = WeakReference(containerRef.get() ?: container)
        val view =
            inflater.inflate(
                R.layout.curtain_layout,
                container,
                false
            )

        // If the user is currently in passive permission profile don't allow configuration.
        val permissionProfileResolver = PermissionProfileResolver()
        // In the passive profile the bare view is returned before any listeners, tabs, adapter or
        // model registrations are set up.
        if (permissionProfileResolver.isPassive) {
            // If this curtain is in the backstack remove it once the current transaction has finished.
            view.post { closeMe() }
            return view
        }

        // Enable gesture detection on the gesture receiver area of curtain
        // in order to perform the 'swipe to close' gesture.
        val swipeZone = view.findViewById<View>(R.id.curtainGestureReceiver)

        // If the user swipes in the gesture area trigger the close of the curtain
        val dist = DensityConverter.convertDpToPx(activity, 100)

        // The threshold is 100 dp converted to pixels for this display, so the fling distance is
        // the same physical length on any density.
        val listener = BottomFlingDetector(dist) { closeMe() }
        swipeZone.setOnTouchListener(listener)

        view.findViewById<ScrollView>(R.id.curtainContentScroller)
            .setOverScrollMode(View.OVER_SCROLL_ALWAYS)

        val closeButton = view.findViewById<View>(R.id.closeCurtainButton)

        closeButton.setOnClickListener {
            closeMe()
        }
        closeButton.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_MOVE) {
                val size = Point()
                // Measured with the display height: for a height of 2000 px the bound is -200, so
                // a drag more than 200 px above the button's top edge, in the button's own
                // coordinates, closes the curtain and consumes the event.
                activity.windowManager.defaultDisplay.getSize(size)
                val yPos = motionEvent.y
                // If the user's finger is less than some delta above the center of the close icon,
                // close the curtain.
                if (yPos < -size.y / 10) {
                    closeMe()
                    return@setOnTouchListener true
                }
            }
            // Returning false for every other event leaves normal click handling in place, so a
            // plain tap still reaches the click listener.
            false
        }
        viewPager = view.findViewById(R.id.viewPager)
        val tabLayout =
            view.findViewById<TabLayout>(
                R.id.tabLayout
            )
        // Tabs must exist before the adapter is set, because TabAdapter.getCount reads tabCount
        // and instantiateItem indexes tabOrder.
        addTabs(tabLayout)
        pageChangeListener.viewPager = viewPager
        tabLayout.addOnTabSelectedListener(pageChangeListener)
        val adapter = TabAdapter(tabLayout)
        viewPager?.adapter = adapter
        onStateChangeListener = OnStateChangeListener()
        // The same PageListener serves both directions: tab selection moves the pager, and a page
        // swipe selects the matching tab.
        viewPager?.addOnPageChangeListener(pageChangeListener.setTabLayout(tabLayout))

        // Any of these four events triggers a full refresh of every tab view; the event type and
        // the success flag are not looked at.
        model.register(MusScreensModel.Event.DUTY_MODE_CHANGE, onStateChangeListener)
        model.register(MusScreensModel.Event.GPS_STATE_CHANGE, onStateChangeListener)
        model.register(MusScreensModel.Event.NETWORK_IS_UP, onStateChangeListener)
        model.register(MusScreensModel.Event.NETWORK_IS_DOWN, onStateChangeListener)

        val tabName = arguments?.getString(BEGIN_WITH_TAB)
        // A missing argument defaults to DUTY; a name that matches no MusTabId makes valueOf throw
        // IllegalArgumentException.
        val navigateTo = MusTabId.valueOf(tabName ?: MusTabId.DUTY.name)

        // When the wanted tab was not added, for example DUTY when duty mode is hidden, the first
        // added tab is used instead.
        tabToNavigateTo = tabMap[navigateTo] ?: tabMap.values.firstOrNull { it != null }

        isInstanceBeingShutdown.set(false)
        MusScreensModel.bootLog("${MusFragment::class.java.simpleName} onCreateView")
        return view
    }

    override fun onDestroyView() {
        tabViewMap.clear()
        // Runs outside the try block; every later step is best effort, and an exception stops the
        // remaining cleanup without being rethrown.
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        try {
            model.unregister(MusScreensModel.Event.DUTY_MODE_CHANGE, onStateChangeListener)
            model.unregister(MusScreensModel.Event.GPS_STATE_CHANGE, onStateChangeListener)
            model.unregister(MusScreensModel.Event.NETWORK_IS_UP, onStateChangeListener)
            model.unregister(MusScreensModel.Event.NETWORK_IS_DOWN, onStateChangeListener)
            destroyFragmentHierarchy()
            viewPager?.removeAllViews()
            viewPager = null
            tabMap.clear()
            tabToNavigateTo = null
            // Marks the listener as destroyed, so UI callbacks already queued by launchUI do
            // nothing when they run.
            onStateChangeListener.shutdown()

            // Remove this view's children if there are any.
            val child = view
            (child as? ViewGroup)?.let {
                it.removeAllViews()
            }
            // Hides the host container, whether it came from setContainerRef or from onCreateView.
            containerRef.get()?.visibility = View.GONE
        } catch (e: Exception) {
            // Pass through the exception and ignore
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        isInstanceBeingShutdown.set(false)
        // Selection is deferred to onResume and then cleared, so the requested tab is applied once
        // per view creation and later resumes keep the user's choice.
        tabToNavigateTo?.select()
        tabToNavigateTo = null
        MusScreensModel.bootLog("${MusFragment::class.java.simpleName} onResume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isInstanceBeingShutdown.set(true)
    }

    /**
     * Returns this so the call can be chained on a new instance before the transaction that adds
     * it.
     */
    fun setContainerRef(containerRef: View): MusFragment {
        this.containerRef = WeakReference(containerRef)
        return this
    }

    /**
     * The page object handed to the ViewPager, pairing a child fragment with the frame that hosts
     * it, so isViewFromObject and destroyItem can reach both.
     */
    data class FragmentAndView(
        val fragment: MusSubFragment,
        val view: View
    )

    private inner class PageListener :
        ViewPager.OnPageChangeListener,
        TabLayout.OnTabSelectedListener {
        var viewPager: ViewPager? = null
        private var tabLayout: TabLayout? = null

        fun setTabLayout(tabLayout: TabLayout): PageListener {
            this.tabLayout = tabLayout
            return this
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            // Pass through
        }

        override fun onPageSelected(position: Int) {
            // Keeps the tab strip in step when the user swipes between pages.
            tabLayout?.getTabAt(position)?.select()
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Pass through
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // Pass through
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Pass through
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // Keeps the pager in step when the user taps a tab.
            viewPager?.currentItem = tab.position
        }
    }

    /**
     * Set once by closeMe and never cleared, so repeated close triggers from the button, the drag
     * and the fling run the removal only once.
     */
    private val closing = AtomicBoolean(false)

    enum class MusTabId {
        NOTIFICATIONS,
        DUTY,
        LOCATION,
        COMMUNICATION
    }

    inner class OnStateChangeListener : MusScreensModel.StateChangeListener {
        var destroyed = false

        override fun onStateChange(
            event: MusScreensModel.Event,
            resultSuccessful: Boolean
        ) {
            // The callback may arrive off the main thread; the destroyed flag is checked only
            // after the switch to the UI thread, so events queued before shutdown are dropped.
            launchUI {
                when {
                    destroyed -> {
                        // If this view is destroyed then the state of it's fragment can't be determined
                        // so ignore any events.
                    }

                    else -> stateChangeInternal()
                }
            }
        }

        private fun stateChangeInternal() {
            if (!viewTreeActivated()) return
            // Always null, because no NOTIFICATIONS tab is ever added.
            val notificationsTabView = tabViewMap[MusTabId.NOTIFICATIONS]
            val dutyTab = tabViewMap[MusTabId.DUTY]
            val locationTab = tabViewMap[MusTabId.LOCATION]
            val communicationTab = tabViewMap[MusTabId.COMMUNICATION]

            // Tabs that were not added have no entry in tabViewMap, so their blocks are skipped.
            dutyTab?.let {
                it
                    .findViewById<ImageView>(R.id.curtainTabBarIcon)
                    .setImageResource(iconResolver.getDutyStateIcon())
                val dutyTabTextView = dutyTab.findViewById<TextView>(R.id.curtainTabBarContent)
                dutyTabTextView.setText(
                    ResourceStrings.getString(this@MusFragment, iconResolver.getDutyStateCaption(model.currentDutyState))
                )
            }

            locationTab?.let {
                it
                    .findViewById<ImageView>(R.id.curtainTabBarIcon)
                    .setImageResource(iconResolver.getLocationIcon())
                val locationTabTextView = it.findViewById<TextView>(R.id.curtainTabBarContent)
                locationTabTextView.setText(
                    ResourceStrings.getString(this@MusFragment, iconResolver.getLocationCaption())
                )
            }

            communicationTab?.let {
                it
                    .findViewById<ImageView>(R.id.curtainTabBarIcon)
                    .setImageResource(iconResolver.getCommunicationIcon())
                val communicationTextView = it.findViewById<TextView>(R.id.curtainTabBarContent)
                communicationTextView.setText(
                    ResourceStrings.getString(this@MusFragment, iconResolver.getCommunicationCaption())
                )
            }
        }

        fun shutdown() {
            destroyed = true
        }
    }

    inner class TabAdapter(
        private val tabLayout: TabLayout
    ) : PagerAdapter() {
        /**
         * The page count follows the tab count, so pages and tabs always match one to one.
         */
        override fun getCount(): Int = tabLayout.tabCount

        override fun isViewFromObject(
            view: View,
            item: Any
        ): Boolean = view === (item as FragmentAndView).view

        @TargetApi(17)
        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): FragmentAndView {
            MusScreensModel.bootLog("${TabAdapter::class.java.simpleName} Instantiates item at position $position")
            val tabId = tabOrder[position]

            val curtainFragment =
                when (tabId) {
                    // DUTY, and any other id, falls through to the status settings fragment.
                    MusTabId.LOCATION -> MusLocationSettingsFragment()
                    MusTabId.COMMUNICATION -> CommunicationSettingsFragment()
                    else -> MusStatusSettingsFragment()
                }

            // Let the sub fragment show overlays on top of itself and dismiss them again.
            curtainFragment.interaction.setOverlayFragment = { fragment, tag, backstack ->
                val txn =
                    this@MusFragment.childFragmentManager
                        .beginTransaction()
                        .add(R.id.musOverlayView, fragment, tag)
                if (backstack) {
                    txn.addToBackStack(tag)
                }
                txn.commit()
            }
            // Dismissal only flushes pending child transactions; it does not remove anything
            // itself.
            curtainFragment.interaction.dismissOverlayFragment = {
                this@MusFragment.childFragmentManager
                    .executePendingTransactions()
            }
            curtainFragment.indicator =
                object : MusSubFragment.BusyIndicator {
                    override fun spin(spin: Boolean) {
                        // Posted to the main thread, because the sub fragment may report busy
                        // state from a background thread.
                        JobManager.runMain(
                            SpinnerRunnable(spin)
                        )
                    }
                }
            // Fails with a NullPointerException if the fragment is detached while the pager builds
            // pages.
            val activity = activity!!
            val frame = FrameLayout(activity)
            container.addView(
                frame,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Pack 'M', 'U', 'S' and the position into one int to get a distinct id per page.
            frame.id = listOf('M', 'U', 'S', position.toChar()).fold(0) { acc, char -> (acc shl 8) or char.code }

            // The tag is the fragment's class name, which is what destroyFragmentHierarchy looks
            // up.
            childFragmentManager
                .beginTransaction()
                .replace(
                    frame.id,
                    curtainFragment,
                    curtainFragment::class.java.simpleName
                ).commit()
            return FragmentAndView(curtainFragment, frame)
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            itemObject: Any
        ) {
            MusScreensModel.bootLog("${TabAdapter::class.java.simpleName} Deletes item at position $position")
            itemObject as FragmentAndView
            // Detaching the indicator before removal stops a fragment that is being removed from
            // toggling the spinner.
            itemObject.fragment.indicator = null
            childFragmentManager
                .beginTransaction()
                .remove(
                    itemObject.fragment
                ).commit()
            container.removeView(itemObject.view)
        }

        inner class SpinnerRunnable(
            private val spin: Boolean
        ) : Runnable {
            override fun run() {
                // Uses the fragment's root view, so the spinner is left alone once that view is
                // gone.
                val spinner = view?.findViewById<View>(R.id.musScreensBusyIndicator)
                spinner?.visibility = if (spin) View.VISIBLE else View.GONE
            }
        }
    }

    class BottomFlingDetector(
        val threshold: Int,
        val onGesture: () -> Unit
    ) : View.OnTouchListener {
        var delta = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(
            v: View?,
            motionEvent: MotionEvent?
        ): Boolean {
            when (motionEvent?.action) {
                MotionEvent.ACTION_DOWN -> delta = 0f
                // Adds up the negative of each move's y relative to the view, not the net
                // displacement: with a threshold of 100, moves at y = -30, -60 and -40 reach 130
                // and trigger the gesture on ACTION_UP, while moves below the view's top subtract
                // from the total.
                MotionEvent.ACTION_MOVE -> delta -= motionEvent.y
                MotionEvent.ACTION_UP -> {
                    if (delta > threshold) {
                        onGesture()
                    }
                }
            }
            // Every event is consumed, so the gesture area never passes touches to the views
            // beneath it.
            return true
        }
    }
}
