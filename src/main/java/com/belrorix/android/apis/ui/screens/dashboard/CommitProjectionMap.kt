package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.q_2

import com.belrorix.android.apis.model.dashboard.DashboardTasksModel

internal fun commitProjectionMap(fragment: DashboardV2Fragment, map: q_2) {
    // Nothing is committed once the fragment is outside its lifecycle.
    if (DashboardV2Fragment.isOutsideLifecycleFor(
            fragment,
            "fetchDataForProjection"
        )
    ) return
    DashboardTasksModel.getInstance().commitMap(map)
    // The projection lock is cleared only after the commit.
    DashboardV2Fragment.getProjectionLock(fragment).set(false)
}
