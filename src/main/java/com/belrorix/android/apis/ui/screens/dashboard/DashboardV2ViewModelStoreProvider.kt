/*
 * Gives the owner's view model store. The lazily held owner is resolved on the first call and
 * reused after that.
 */
package com.belrorix.android.apis.ui.screens.dashboard

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.Lazy

class DashboardV2ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>,
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    final override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
