/*
 * Observes the buttons bar's view map for the life of the fragment's view. On each emission it
 * stores the map as the fragment's hub views and refreshes the badge counts. Nothing is observed
 * when getButtonViews returns null.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import android.view.View
import com.belrorix.android.apis.ui.screens.HubKeys
import java.util.EnumMap

internal fun observeDynamicStatus(fragment: DashboardV2Fragment) {
    val buttonData = fragment.buttonsBar.getButtonViews()
    buttonData?.observe(fragment.viewLifecycleOwner, FunctionObserver { tabData ->
        applyStatusMap(fragment, tabData as EnumMap<*, *>)
    })
}

private fun applyStatusMap(fragment: DashboardV2Fragment, tabData: EnumMap<*, *>) {
    @Suppress("UNCHECKED_CAST")
    fragment.hubViews = tabData as EnumMap<HubKeys, View?>
    fragment.updateBadgeCounts()
}
