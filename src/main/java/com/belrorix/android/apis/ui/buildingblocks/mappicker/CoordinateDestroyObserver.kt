/*
 * Resumes a waiting coroutine with null when the observed lifecycle is destroyed; resumer must be
 * set before then, and if an earlier resume already happened, the null is ignored.
 */
package com.belrorix.android.apis.ui.buildingblocks.mappicker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.maps.model.LatLng

class CoordinateDestroyObserver: LifecycleObserver {
    lateinit var resumer: AbstractMapPicker.Companion.ContinuationResumer<LatLng?>
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        resumer.resume(null)
    }
}
