package com.belrorix.android.apis.ui.maps

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

/**
 * The map of a map screen: a map view put first into the screen's container, kept in step with
 * the lifecycle of the owner that observes it.
 */
open class EsriMapViewModel(private val context: Context) : DefaultLifecycleObserver {
    private var mapView: MapView? = null
    protected var map: GoogleMap? = null

    /** [interactive] lets the user pan and zoom; otherwise the map only shows. */
    fun attachToContainer(container: ViewGroup, interactive: Boolean, onReady: (GoogleMap) -> Unit = {}) {
        val view = MapView(context)
        container.addView(
            view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        view.onCreate(null)
        view.getMapAsync {
            it.uiSettings.setAllGesturesEnabled(interactive)
            map = it
            onReady(it)
        }
        mapView = view
    }

    fun clearMarkers() {
        map?.clear()
    }

    override fun onStart(owner: LifecycleOwner) {
        mapView?.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        mapView?.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        mapView?.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        mapView?.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        mapView?.onDestroy()
        mapView = null
        map = null
    }
}
