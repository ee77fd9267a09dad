package com.belrorix.android.apis.ui.screens.dashboard

import java.util.EnumMap

/**
 * Observing with viewLifecycleOwner detaches the observer when the fragment's view is destroyed; a
 * null source registers nothing.
 */
internal fun observeDynamicStatus(fragment: DashboardV2Fragment) {
    val buttonData = DashboardV2Fragment.getButtonsBar(fragment).getButtonViews()
    buttonData?.observe(fragment.viewLifecycleOwner, FunctionObserver { tabData ->
        applyStatusMap(fragment, tabData as EnumMap<*, *>)
    })
}

private fun applyStatusMap(fragment: DashboardV2Fragment, tabData: EnumMap<*, *>) {
    DashboardV2Fragment.setHubViews(fragment, tabData)
    DashboardV2Fragment.updateBadgeCountsFor(fragment)
}
