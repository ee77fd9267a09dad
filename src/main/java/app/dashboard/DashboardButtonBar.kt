/*
 * Builds the dashboard's row of remotely configured buttons and answers ButtonBar queries about
 * them. getButtonViews sorts the DashboardButton list by order, appends one descriptor per entry
 * to the shared buttons list, and then calls createButtonViews. That method either inflates one
 * view per visible descriptor into the toolbar or, when isBarEmpty holds, swaps the toolbar
 * content for a PanicSliderFragment. isVisible, getButtonColor and isBarEmpty read the same list,
 * so they only reflect what getButtonViews has added. The report button's background follows quota
 * updates observed on the fragment's lifecycle.
 */
package app.dashboard

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.features.quota.repo.QuotaRepo
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.PanicSliderFragment
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.ui.screens.dashboard.model.DashboardButton
import com.belrorix.android.apis.ui.screens.dashboard.presentation.OnSosClickListener
import com.belrorix.android.apis.ui.screens.dashboard.presentation.addCmsIfNeeded
import java.util.EnumMap

class DashboardButtonBar(
    private val parentView: View,
    private val fragment: DashboardV2Fragment,
    private val dashboardButtons: List<DashboardButton>,
    private val quotaViewModel: QuotaViewModel
) : ButtonBar {
    /**
     * Describes one remote button. textColor and backgroundColor go through Color.parseColor, so
     * they must be strings it accepts, such as "#RRGGBB"; otherwise building the views or calling
     * getButtonColor throws IllegalArgumentException.
     */
    data class RemoteButtonsBarItemDescriptor(
        val caption: String,
        val iconUrl: String,
        val textColor: String,
        val backgroundColor: String,
        val permissions: List<Int>, var screenType: HubKeys, var isVisible: Boolean
    )

    private val buttons = ArrayList<RemoteButtonsBarItemDescriptor>()

    private fun createButtonViews(): EnumMap<HubKeys, View?> {
        val buttonViews = EnumMap<HubKeys, View?>(HubKeys::class.java)

        /**
         * This is also true for an empty list or a list holding only PANIC, so a lone panic entry
         * yields the slider rather than a single button.
         */
        if (isBarEmpty()) {
            parentView.findViewById<ViewGroup>(R.id.dashboardToolbar).apply {
                removeAllViews()
            }
            val f = PanicSliderFragment().apply {
                arguments = Bundle().apply { putBoolean("NoBackground", true) }
            }
            fragment.childFragmentManager.beginTransaction()
                .add(R.id.dashboardToolbar, f, "PanicSlider").commit()
        } else {
            (parentView.findViewById<LinearLayout>(R.id.dashboardToolbar)
                .apply { removeAllViews() }).apply {
                // Hidden descriptors get no view and no map entry. A later descriptor with the
                // same screenType replaces the earlier one's map entry.
                buttons.filter { it.isVisible }.forEach {
                    val newButton = View.inflate(parentView.context, R.layout.dashboard_one_button, null)

                    buttonViews[it.screenType] = newButton

                    // Bind the remotely fetched properties
                    Glide.with(fragment)
                        .load(it.iconUrl)
                        .into(newButton.findViewById<ImageView>(R.id.dashboardButtonImage))

                    newButton.findViewById<TextView>(R.id.dashboardButtonText).apply {
                        text = it.caption
                        setTextColor(Color.parseColor(it.textColor))
                    }
                    val buttonLayout = newButton.findViewById<RelativeLayout>(R.id.dashboardButtonLayout).apply {
                        setBackgroundColor(Color.parseColor(it.backgroundColor))
                    }

                    // indexOf compares data-class equality, so two identical descriptors both get
                    // the index of the first.
                    newButton.id = buttons.indexOf(it)

                    if (it.screenType == HubKeys.PANIC)
                        newButton.setOnTouchListener(OnSosClickListener(fragment))
                    else
                        newButton.setOnClickListener { _ ->
                            fragment.navigateTo(it.screenType, Bundle().apply { putBoolean("Debug", true) })
                        }

                    // Width 0 with weight 1 shares the toolbar width equally, e.g. four buttons
                    // each take a quarter before the gap margin.
                    addView(newButton, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f).apply {
                        marginEnd = fragment.resources.getDimension(R.dimen.dashboard_buttonGap).toInt()
                    })

                    // Two observers tied to the fragment's lifecycle drive the report button. One
                    // reacts to the single OpenIncident item, the other to the whole change list.
                    // A null item, or a list without OpenIncident, resets the button state.
                    if (it.screenType == HubKeys.REPORT) {
                        quotaViewModel.getQuotaItem(QuotaRepo.QuotaType.OpenIncident).observe(fragment) { item ->
                            if (item != null) {
                                applyQuotaState(fragment.requireContext(), buttonLayout, item.hasQuota())
                            } else {
                                resetQuotaState()
                            }
                        }
                        quotaViewModel.onQuotaChanged.observe(fragment) { quotaList ->

                            quotaList.find { it.quotaTypeValue == QuotaRepo.QuotaType.OpenIncident.value }
                                ?.let { item ->
                                    applyQuotaState(fragment.requireContext(), buttonLayout, item.hasQuota())
                                } ?: resetQuotaState()
                        }
                    }
                }
            }
        }
        /**
         * Runs in both branches; in the slider branch buttonViews is still empty.
         */
        addCmsIfNeeded(fragment, parentView, buttonViews)
        return buttonViews
    }



    /**
     * Ignores the isVisible flag, so hidden descriptors also count as present.
     */
    override fun isVisible(key: HubKeys) = buttons.any { it.screenType == key }

    /**
     * Returns the first matching descriptor's background color, or null when none has the key.
     */
    override fun getButtonColor(key: HubKeys): Int? =
        buttons.firstOrNull { it.screenType == key }?.let { Color.parseColor(it.backgroundColor) }

    override fun getButtonViews(): LiveData<EnumMap<HubKeys, View?>> {
        // Create the registered buttons (in an order according to the remote settings)
        val dashboardButtonsSorted = dashboardButtons.sortedBy { it.order }

        dashboardButtonsSorted.forEach {
            val mho = it.mobileHomeScreenButtonType
            buttons.add(
                RemoteButtonsBarItemDescriptor(
                    mho.text,
                    mho.iconUrl, mho.textColor, mho.backgroundColor, mho.permissionIds, HubKeys.fromCode(it.buttonTypeId), true
                )
            )
        }

        // The LiveData starts out holding the map built in this call, so an observer receives it
        // as soon as it subscribes.
        return MutableLiveData(createButtonViews())
    }

    /**
     * True unless at least one descriptor is both visible and not PANIC.
     */
    override fun isBarEmpty() = buttons.all { (it.isVisible && it.screenType != HubKeys.PANIC).not() }

    private fun applyQuotaState(context: Context, dashboardButtonLayout: View, enabled: Boolean) {
        ButtonBar.ButtonBarHelper.applyQuotaState(this, context, dashboardButtonLayout, enabled)
    }

    private fun resetQuotaState() {
        ButtonBar.ButtonBarHelper.resetButtons(this)
    }
}
