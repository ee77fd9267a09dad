package com.belrorix.android.apis.ui.screens.dashboard

import androidx.fragment.app.FragmentViewModelLazyKt
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import fn.a_2
import kotlin.jvm.internal.Lambda
import um.i_2

class DashboardV2ViewModelsDefault3(
    private val producer: a_2<t4.a_2?>?,
    private val owner: i_2<ViewModelStoreOwner>,
) : Lambda<t4.a_2>(0), a_2<t4.a_2> {
    final override fun invoke(): t4.a_2 {
        // Extras from producer win whenever producer exists and returns non-null.
        val defaultViewModelCreationExtras: t4.a_2? = producer?.invoke()
        if (defaultViewModelCreationExtras != null) {
            return defaultViewModelCreationExtras
        }
        val storeOwner = FragmentViewModelLazyKt.a(owner)
        val factoryOwner = storeOwner as? HasDefaultViewModelProviderFactory
        // Owners without a default factory get t4.a_2.a_3.b instead of their own extras.
        return if (factoryOwner != null) factoryOwner.defaultViewModelCreationExtras else t4.a_2.a_3.b
    }
}
