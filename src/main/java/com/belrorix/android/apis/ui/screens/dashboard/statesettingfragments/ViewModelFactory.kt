/*
 * Builds any requested ViewModel by reflection, which needs a public no-argument constructor or
 * the call throws.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.newInstance()
    }
}
