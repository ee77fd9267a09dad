package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.FragmentViewModelLazyKt
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import fn.a_2
import kotlin.jvm.internal.Lambda
import um.i_2

class DashboardV2ViewModelsDefault2(
    private val owner: i_2<ViewModelStoreOwner>,
) : Lambda<ViewModelStore>(0), a_2<ViewModelStore> {
    final override fun invoke(): ViewModelStore {
        // The store is read again on each invoke; nothing here keeps it between calls.
        return FragmentViewModelLazyKt.a(owner).viewModelStore
    }
}
