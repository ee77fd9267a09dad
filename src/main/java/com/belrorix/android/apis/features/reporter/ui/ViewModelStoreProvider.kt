/*
 * Returns the ViewModelStore of a lazily resolved owner.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelStore>(0),
    () -> ViewModelStore {
    /**
     * The first call forces the lazy owner; later calls reuse it and return its store.
     */
    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
