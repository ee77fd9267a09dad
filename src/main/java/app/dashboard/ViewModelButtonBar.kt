/*
 * Chooses the bar implementation at run time by observing the dashboard view model's button list.
 * On each emission it builds a DefaultButtonBar for a null list or a DashboardButtonBar for a
 * configured one, then forwards that bar's view map to the LiveData it returned. The query methods
 * delegate to the bar built last, so they throw UninitializedPropertyAccessException if called
 * before the first emission.
 */
package app.dashboard

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.belrorix.android.apis.features.quota.presentation.QuotaViewModel
import com.belrorix.android.apis.ui.screens.HubKeys
import com.belrorix.android.apis.ui.screens.dashboard.DashboardV2Fragment
import com.belrorix.android.apis.ui.screens.dashboard.presentation.DashboardViewModel
import java.util.EnumMap

class ViewModelButtonBar(
    private val parentView: View,
    private val fragment: DashboardV2Fragment,
    private val quotaViewModel: QuotaViewModel
) : ButtonBar {
    lateinit var buttonsBar: ButtonBar

    /**
     * The view model is created on first use and scoped to the fragment through ViewModelProvider.
     */
    private val dashboardViewModelLazy = lazy { createDashboardViewModel() }

    private val dashboardViewModel: DashboardViewModel
        get() = dashboardViewModelLazy.value

    private fun createDashboardViewModel(): DashboardViewModel {
        return ViewModelProvider(fragment).get<DashboardViewModel>(DashboardViewModel::class.java)
    }

    override fun isVisible(key: HubKeys): Boolean {
        return buttonsBar.isVisible(key)
    }

    override fun getButtonColor(key: HubKeys): Int? {
        return buttonsBar.getButtonColor(key)
    }

    /**
     * Returns an empty LiveData at once. It gets a value only after the button list emits and the
     * chosen bar's map arrives.
     */
    override fun getButtonViews(): LiveData<EnumMap<HubKeys, View?>> {
        val buttonViews = MutableLiveData<EnumMap<HubKeys, View?>>()

        val buttons = dashboardViewModel.getDashboardButtons()
        buttons.observe(fragment, Observer { list ->
            // Without a configured button list the default bar is used
            if (list == null) {
                buttonsBar = DefaultButtonBar(parentView, fragment, quotaViewModel)
            } else {
                buttonsBar = DashboardButtonBar(parentView, fragment, list, quotaViewModel)
            }

            val buttonViewMap = buttonsBar.getButtonViews()
            buttonViewMap?.observe(fragment, Observer { map -> setButtonViews(buttonViews, map) })
        })

        return buttonViews
    }

    override fun isBarEmpty(): Boolean {
        return buttonsBar.isBarEmpty()
    }

    private fun setButtonViews(
        target: MutableLiveData<EnumMap<HubKeys, View?>>,
        buttons: EnumMap<HubKeys, View?>
    ) {
        // postValue hands the map to the main thread, so a read made right after this call may
        // still see the previous map.
        target.postValue(buttons)
    }
}
