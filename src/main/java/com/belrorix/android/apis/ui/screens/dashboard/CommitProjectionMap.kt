/*
 * Passes the given activity to the shared tasks model's commitMap, then clears the fragment's
 * projection lock, unless the fragment's lifecycle check stops it first.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.FragmentActivity

import com.belrorix.android.apis.model.dashboard.DashboardTasksModel

internal fun commitProjectionMap(fragment: DashboardV2Fragment, map: FragmentActivity) {
    if (fragment.isOutsideLifecycle("fetchDataForProjection")) return
    DashboardTasksModel.getInstance().commitMap(map)
    // Cleared last, so an early return above leaves the lock set.
    fragment.projectionLock.set(false)
}
