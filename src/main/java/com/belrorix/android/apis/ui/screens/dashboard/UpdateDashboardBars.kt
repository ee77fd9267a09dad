/*
 * Redraws the fragment's dashboard bars for its current view and map-expanded state.
 */
package com.belrorix.android.apis.ui.screens.dashboard

internal fun updateDashboardBars(fragment: DashboardV2Fragment) {
    fragment.updateDashboardBars(fragment.view, fragment.isMapExpanded())
}
