/*
 * Selects a ViewModelProvider.Factory, using the owner's default factory when the owner provides
 * one and otherwise the fragment's default factory.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelFactoryProvider2(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelProvider.Factory>(0),
    () -> ViewModelProvider.Factory {
    /**
     * Reading ownerDelegate.value resolves the lazy owner on first use. Later reads return the
     * same object, so the type check and the cast refer to one instance.
     */
    override fun invoke(): ViewModelProvider.Factory = (
            if (ownerDelegate.value is androidx.lifecycle.HasDefaultViewModelProviderFactory) {
                (ownerDelegate.value as androidx.lifecycle.HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory
            } else {
                // Null here sends the elvis operator to the fragment's factory.
                null
            }) ?: fragment.defaultViewModelProviderFactory
}
