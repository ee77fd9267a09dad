/*
 * Turns an untyped owner producer into one typed as ViewModelStoreOwner.
 */
package com.belrorix.android.apis.features.reporter.ui

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

internal class ViewModelOwnerProducer(private val ownerProducer: () -> Any) : Lambda<ViewModelStoreOwner>(0),
    () -> ViewModelStoreOwner {
    /**
     * A produced object that is not a ViewModelStoreOwner throws ClassCastException here.
     */
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
