package com.belrorix.android.apis.ui.screens.dashboard

import androidx.lifecycle.ViewModelStoreOwner
import fn.a_2
import kotlin.jvm.internal.Lambda

class DashboardV2ViewModelsDefault1(
    private val producer: a_2<ViewModelStoreOwner>,
) : Lambda<ViewModelStoreOwner>(0), a_2<ViewModelStoreOwner> {
    /**
     * Calls producer on every invoke; the owner returned is never cached here.
     */
    final override fun invoke(): ViewModelStoreOwner {
        return producer.invoke()
    }
}
