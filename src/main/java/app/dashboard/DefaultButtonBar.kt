/*
 * Builds the default dashboard toolbar. Permissions are read once, at construction, into one
 * descriptor per HubKeys entry. getButtonViews then picks and prunes the visible descriptors, and
 * buildButtons inflates one view per button into the dashboardToolbar layout. visibleButtons is
 * filled only by getButtonViews, so isVisible, getButtonColor and isBarEmpty answer from an empty
 * list until that has run. The REPORT button also follows quota LiveData and is greyed out or
 * recoloured through ButtonBar.ButtonBarHelper.
 */
package app.dashboard

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.quota.model.QuotaItem
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.PanicSliderFragment
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.ui.screens.dashboard.presentation.OnSosClickListener
import com.belrorix.android.apis.ui.screens.dashboard.presentation.addCmsIfNeeded
import util.BooleanOps
import java.util.EnumMap

class DefaultButtonBar(
    private val parentView: View,
    private val fragment: DashboardV2Fragment,
    private val quotaViewModel: QuotaViewModel
) : ButtonBar {
    /**
     * Describes one toolbar button. captionId, drawableId and colourId are resource ids that are
     * resolved only when views are built, and isVisible is the permission result taken at
     * registration.
     */
    data class ButtonDescriptor(
        val captionId: Int,
        val drawableId: Int,
        val colourId: Int,
        val screenType: HubKeys,
        val isVisible: Boolean
    ) {
        override fun toString(): String {
            return "DefaultButtonBarItemDescriptor(captionId=" + captionId + ", drawableId=" + drawableId +
                ", colourId=" + colourId + ", screenType=" + screenType + ", isVisible=" + isVisible + ")"
        }
    }

    /**
     * Holds every registered descriptor, visible or not. getButtonViews reads it key by key, so
     * insertion order here does not decide toolbar order.
     */
    private val buttonsByKey: MutableMap<HubKeys, ButtonDescriptor> = LinkedHashMap<HubKeys, ButtonDescriptor>()
    /**
     * Lists the buttons the toolbar is built from, in the order their views are added: PANIC,
     * REPORT, SITUATION, SCAN, POLICY, MESSAGE, INCIDENTS, minus any that are hidden or pruned.
     */
    private val visibleButtons = ArrayList<ButtonDescriptor>()

    /**
     * When true, this forces SCAN and POLICY to show and is passed as the "Debug" flag to every
     * opened screen.
     */
    private val debugMode = false

    init {
        registerButtons()
    }

    private fun isPolicy(button: ButtonDescriptor): Boolean {
        return button.screenType == HubKeys.POLICY
    }

    private fun isNotVisible(button: ButtonDescriptor): Boolean {
        return !button.isVisible
    }

    private fun isSituation(button: ButtonDescriptor): Boolean {
        return button.screenType == HubKeys.SITUATION
    }

    /**
     * Visibility comes from a resolver built on the stored user details at this moment, so later
     * permission changes are not seen by this instance. INCIDENTS needs both the responder flag
     * and journal access.
     */
    private fun registerButtons() {
        val resolver = PermissionProfileResolver(ConfigurationStore.getInstance().userDetails)

        buttonsByKey.put(
            HubKeys.PANIC,
            ButtonDescriptor(
                R.string.sos,
                R.drawable.sos,
                R.color.dashButtonsSosBg,
                HubKeys.PANIC,
                resolver.isSosRoleEnabled
            )
        )

        buttonsByKey.put(
            HubKeys.REPORT,
            ButtonDescriptor(
                R.string.report,
                R.drawable.report,
                R.color.dashButtonsReporterBg,
                HubKeys.REPORT,
                resolver.isReporterPermission()
            )
        )

        buttonsByKey.put(
            HubKeys.SITUATION,
            ButtonDescriptor(
                R.string.updateSituation,
                R.drawable.updates,
                R.color.dashButtonsBg,
                HubKeys.SITUATION,
                resolver.shouldShowSituationScreen()
            )
        )

        buttonsByKey.put(
            HubKeys.SCAN,
            ButtonDescriptor(
                R.string.scanCode,
                R.drawable.ic_qr_scan,
                R.color.dashButtonsBg,
                HubKeys.SCAN,
                debugMode || resolver.isDisplayQrScannerOnApp()
            )
        )

        buttonsByKey.put(
            HubKeys.POLICY,
            ButtonDescriptor(
                R.string.policy,
                R.drawable.policy_shield,
                R.color.dashButtonsBg,
                HubKeys.POLICY,
                debugMode || resolver.isDisplayPolicyInApp()
            )
        )

        buttonsByKey.put(
            HubKeys.MESSAGE,
            ButtonDescriptor(
                R.string.messages,
                R.drawable.messages,
                R.color.dashButtonsBg,
                HubKeys.MESSAGE,
                resolver.isViewMessagesPermission()
            )
        )

        buttonsByKey.put(
            HubKeys.INCIDENTS,
            ButtonDescriptor(
                R.string.incidents,
                R.drawable.incidents,
                R.color.dashButtonsBg,
                HubKeys.INCIDENTS,
                resolver.isResponder && resolver.isAllowedToSeeJournal()
            )
        )
    }

    /**
     * Clears the toolbar and rebuilds it, returning the inflated layout for each shown key. The
     * map stays empty when the slider is shown instead.
     */
    private fun buildButtons(): EnumMap<HubKeys, View?> {
        val buttonViews = EnumMap<HubKeys, View?>(HubKeys::class.java)

        // When isBarEmpty holds, the buttons are replaced by a PanicSliderFragment tagged
        // "PanicSlider", with NoBackground set to true, added as a child of the dashboard
        // fragment.
        if (isBarEmpty()) {
            parentView.findViewById<ViewGroup>(R.id.dashboardToolbar).removeAllViews()

            val slider = PanicSliderFragment()
            val bundle = Bundle()
            bundle.putBoolean("NoBackground", true)
            slider.setArguments(bundle)
            fragment.getChildFragmentManager().beginTransaction().add(R.id.dashboardToolbar, slider, "PanicSlider").commit()
        } else {
            val parent = parentView.findViewById<LinearLayout>(R.id.dashboardToolbar)
            parent.removeAllViews()
            val filteredButtons = visibleButtons.filter { button -> button.isVisible }
            for (button in filteredButtons) {
                val buttonLayout =
                    View.inflate(parentView.getContext(), R.layout.dashboard_one_button, null)
                buttonViews[button.screenType] = buttonLayout
                val buttonImage = buttonLayout.findViewById<View>(R.id.dashboardButtonImage) as ImageView
                buttonImage.setImageResource(button.drawableId)

                val buttonText = buttonLayout.findViewById<View>(R.id.dashboardButtonText) as TextView
                buttonText.setText(fragment.str(button.captionId))
                // The view id is the button's index in visibleButtons. For example, it is 0 for
                // PANIC when PANIC is first.
                buttonLayout.setId(visibleButtons.indexOf(button))

                buttonLayout.setBackgroundColor(ContextCompat.getColor(parentView.getContext(), button.colourId))

                // The SOS button reacts to raw touches through OnSosClickListener, so it gets no
                // navigation click handler.
                if (button.screenType == HubKeys.PANIC) {
                    buttonLayout.setOnTouchListener(OnSosClickListener(fragment))
                } else {
                    buttonLayout.setOnClickListener { v ->
                        openButton(
                            button,
                            v
                        )
                    }
                }

                // Zero width with weight 1 gives every button an equal share of the toolbar. The
                // gap dimension is truncated to whole pixels for the end margin.
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                params.marginEnd = fragment.getResources().getDimension(R.dimen.dashboard_buttonGap)
                    .toInt()

                parent.addView(buttonLayout, params)

                // The REPORT view observes both the open-incident quota item and the full quota
                // list, with the fragment as lifecycle owner. Either update recolours this same
                // layout, and a null list from onQuotaChanged throws at the !!.
                if (button.screenType == HubKeys.REPORT) {
                    val reportQuota = quotaViewModel.getQuotaItem(QuotaRepo.QuotaType.OpenIncident)
                    reportQuota.observe(fragment, Observer { item -> onReportQuota(buttonLayout, item) })

                    val quota = quotaViewModel.onQuotaChanged
                    quota.observe(fragment, Observer { list -> onQuotaListUpdated(buttonLayout, list!!) })
                }
            }
        }

        addCmsIfNeeded(fragment, parentView, buttonViews)

        return buttonViews
    }

    private fun openButton(button: ButtonDescriptor, v: View?) {
        val screen = button.screenType
        val bundle = Bundle()
        bundle.putBoolean("Debug", debugMode)

        fragment.navigateTo(screen, bundle)
    }

    /**
     * A present item enables or greys the REPORT layout according to hasQuota. A null item goes to
     * resetButtons instead.
     */
    private fun onReportQuota(buttonLayout: View, item: QuotaItem?) {
        if (item != null) {
            val context = fragment.requireContext()
            applyQuotaState(context, buttonLayout, item.hasQuota())
        } else {
            resetButtons()
        }
    }

    /**
     * Finds the first entry whose quotaTypeValue equals OpenIncident.value. With no match,
     * resetButtons runs instead.
     */
    private fun onQuotaListUpdated(buttonLayout: View, list: List<QuotaItem>) {
        val reportQuota = list.firstOrNull { it.quotaTypeValue == QuotaRepo.QuotaType.OpenIncident.value }

        if (reportQuota != null) {
            val context = fragment.requireContext()
            applyQuotaState(context, buttonLayout, reportQuota.hasQuota())
        } else {
            resetButtons()
        }
    }

    override fun isVisible(key: HubKeys): Boolean {
        return visibleButtons.firstOrNull { it.screenType == key } != null
    }

    /**
     * Resolves the colour resource of the matching visible descriptor to a colour int. It returns
     * null when the key is not in visibleButtons.
     */
    override fun getButtonColor(key: HubKeys): Int? {
        return visibleButtons.firstOrNull { it.screenType == key }?.let { ContextCompat.getColor(parentView.getContext(), it.colourId) }
    }

    /**
     * Appends candidates to visibleButtons without clearing it first, then drops hidden ones,
     * prunes to five and builds the views. The returned MutableLiveData already holds the built
     * map.
     */
    override fun getButtonViews(): LiveData<EnumMap<HubKeys, View?>> {
        val panic = buttonsByKey.get(HubKeys.PANIC)
        if (panic != null) {
            visibleButtons.add(panic)
        }

        val report = buttonsByKey.get(HubKeys.REPORT)
        if (report != null) {
            visibleButtons.add(report)
        }

        val situation = buttonsByKey.get(HubKeys.SITUATION)
        if (situation != null) {
            visibleButtons.add(situation)
        }

        // SCAN and POLICY must also pass a check on a PermissionProfileResolver built without
        // arguments, in addition to the isVisible filter applied below.
        if (debugMode || PermissionProfileResolver().isDisplayQrScannerOnApp()) {
            val scan = buttonsByKey.get(HubKeys.SCAN)
            if (scan != null) {
                visibleButtons.add(scan)
            }
        }

        if (debugMode || PermissionProfileResolver().isDisplayPolicyInApp()) {
            val policy = buttonsByKey.get(HubKeys.POLICY)
            if (policy != null) {
                visibleButtons.add(policy)
            }
        }

        val message = buttonsByKey.get(HubKeys.MESSAGE)
        if (message != null) {
            visibleButtons.add(message)
        }

        val incidents = buttonsByKey.get(HubKeys.INCIDENTS)
        if (incidents != null) {
            visibleButtons.add(incidents)
        }

        // remove ones that are not set to visible
        visibleButtons.removeAll { item -> isNotVisible(item) }

        val removalPredicates = arrayListOf<(ButtonDescriptor) -> Boolean>(
            { item -> isSituation(item) },
            { item -> isPolicy(item) })

        // While more than five buttons remain, drop the policy buttons, then the situation buttons
        while (visibleButtons.size > 5) {
            // lastOrNull takes the policy predicate first, then the situation one. For example,
            // seven visible buttons including POLICY and SITUATION drop to six, then to five, and
            // the loop ends. If both predicates are used up and more than five buttons remain, the
            // break leaves the list as it is.
            val removalPredicate = removalPredicates.lastOrNull() ?: break
            removalPredicates.remove(removalPredicate)
            visibleButtons.removeAll(removalPredicate)
        }


        return MutableLiveData<EnumMap<HubKeys, View?>>(buildButtons())
    }

    /**
     * Returns true when no button is listed, or when BooleanOps.check holds for every button given
     * its visibility and whether it is PANIC. The first button that fails the check returns false.
     */
    override fun isBarEmpty(): Boolean {
        if (visibleButtons.isEmpty()) {
            return true
        }

        for (button in visibleButtons) {
            if (!BooleanOps.check(button.isVisible, button.screenType == HubKeys.PANIC)) {
                return false
            }
        }

        return true
    }

    /**
     * Passes this bar to the shared helper, so REPORT visibility and colour come from
     * visibleButtons.
     */
    fun applyQuotaState(context: Context, dashboardButtonLayout: View, enabled: Boolean) {
        ButtonBar.ButtonBarHelper.applyQuotaState(this, context, dashboardButtonLayout, enabled)
    }

    fun resetButtons() {
        ButtonBar.ButtonBarHelper.resetButtons(this)
    }
}
