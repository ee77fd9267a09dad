/*
 * Starts loading in the singleton dashboard tasks model, scoped to the given activity owner.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.FragmentActivity

import com.belrorix.android.apis.model.dashboard.DashboardTasksModel

internal fun loadTasksOnCreateView5(owner: FragmentActivity) {
    DashboardTasksModel.getInstance().loadData(owner)
}
