/*
 * Wraps a ViewModelStoreOwner producer as a function and calls it again on every invoke, with no
 * caching.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class DashboardV2ViewModelOwnerProducer(
    private val producer: Function0<ViewModelStoreOwner>,
) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    final override fun invoke(): ViewModelStoreOwner {
        return producer.invoke()
    }
}
