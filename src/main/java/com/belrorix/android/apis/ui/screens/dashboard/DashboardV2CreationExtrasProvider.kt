/*
 * Supplies the CreationExtras used when a dashboard view model is created. A non-null result from
 * the optional producer wins. Only otherwise is the lazily held owner resolved and asked for its
 * default extras.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.Lazy

class DashboardV2CreationExtrasProvider(
    private val producer: Function0<CreationExtras?>?,
    private val owner: Lazy<ViewModelStoreOwner>,
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    final override fun invoke(): CreationExtras {
        val defaultViewModelCreationExtras: CreationExtras? = producer?.invoke()
        if (defaultViewModelCreationExtras != null) {
            return defaultViewModelCreationExtras
        }
        // The owner is resolved only here, so a producer result never touches it.
        val storeOwner = owner.value
        val factoryOwner = storeOwner as? HasDefaultViewModelProviderFactory
        // Owners without a default factory get CreationExtras.Empty instead of their own extras.
        return if (factoryOwner != null) factoryOwner.defaultViewModelCreationExtras else CreationExtras.Empty
    }
}
