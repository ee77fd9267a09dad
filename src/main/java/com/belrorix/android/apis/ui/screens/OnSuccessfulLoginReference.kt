/*
 * A function object that casts its argument to Boolean and returns the activity's
 * dashboard-loading LiveData for it.
 */
package com.belrorix.android.apis.ui.screens

import androidx.lifecycle.LiveData

internal class OnSuccessfulLoginReference(private val activity: LoginActivity) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // A null or non-Boolean value fails here with an exception.
        val accepted = value as Boolean
        return loadDashboardButtons(accepted)
    }

    fun loadDashboardButtons(success: Boolean): LiveData<Boolean> {
        return activity.loadDashboardButtons(success)
    }
}
