package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.q_2

import com.belrorix.android.apis.model.dashboard.DashboardTasksModel

/**
 * Loads dashboard task data through the shared DashboardTasksModel for owner.
 */
internal fun loadTasksOnCreateView4(owner: q_2) {
    DashboardTasksModel.getInstance().loadData(owner)
}
