/*
 * Chooses CreationExtras the same way: the producer's result first, then the owner's default
 * extras, and finally an empty set.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class CreationExtrasProvider2(private val extrasProducer: (() -> Any?)?, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<CreationExtras>(0),
    () -> CreationExtras {
    /**
     * The owner value is read twice here, but a Lazy returns the same instance on every read. An
     * owner without default extras falls through to Empty, so the result is never null.
     */
    override fun invoke(): CreationExtras = extrasProducer?.let { it() } as CreationExtras? ?: (
            if (ownerDelegate.value is androidx.lifecycle.HasDefaultViewModelProviderFactory) {
                (ownerDelegate.value as androidx.lifecycle.HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
            )
}
