/*
 * Lifecycle observer that hides the overlay layout in the held activity when the observed
 * lifecycle is destroyed. Overlay must be assigned before that event.
 */
package com.belrorix.android.apis.debugstuff

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.debug.ActivityHolder
import com.belrorix.android.apis.R

class BunnyDestroyObserver:LifecycleObserver {
    lateinit var overlay:ActivityHolder

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyed() {
        overlay.getActivity().findViewById<View>(R.id.overlayLayout).visibility = View.GONE
    }
}
