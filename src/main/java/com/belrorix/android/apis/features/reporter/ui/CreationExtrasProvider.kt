/*
 * Supplies CreationExtras for a view model lookup, preferring an explicit producer, then the
 * owner's defaults, then an empty set.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class CreationExtrasProvider(private val extrasProducer: (() -> Any?)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<CreationExtras>(0),
    () -> CreationExtras {
    /**
     * The owner delegate is resolved only when there is no producer or it returns null; a non-null
     * result of another type fails the cast.
     */
    override fun invoke(): CreationExtras = extrasProducer?.let { it() } as CreationExtras?
            ?: ((ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty)
}
