/*
 * Shows a map picker whose map is run by EsriMapPickerViewModel, and reports the view model's
 * current location when the layout's second child is tapped. onCreateView inflates the layout and
 * hides the keyboard after a short delay. onViewCreated builds the view model, attaches it to the
 * root view with the start coordinate and zoom from the arguments, and registers it as a lifecycle
 * observer.
 */
package com.belrorix.android.apis.ui.buildingblocks.mappicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.LatLng
import com.belrorix.android.apis.R
import com.belrorix.android.apis.ui.maps.EsriMapPickerViewModel
import com.belrorix.android.apis.utils.coroutines.launchUI
import ui.units.ActivityHelper
import kotlinx.coroutines.delay

class EsriMapPicker : AbstractMapPicker() {
    private lateinit var viewModel: EsriMapPickerViewModel

    companion object {
        private fun reportCurrentLocation(viewModel: EsriMapPickerViewModel, picker: EsriMapPicker, view: View) {
            picker.onCoordinate(viewModel.currentLocation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rv = inflater.inflate(R.layout.esri_map_picker_layout, container, false)
        // Give the layout a moment to settle before adjusting it
        launchUI {
            // delay suspends the coroutine rather than blocking its thread.
            delay(400)
            ActivityHelper.hideKeyboard(activity)
        }
        return rv
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no LatLon argument, the map starts at 0,0.
        val coordinate = arguments?.getParcelable<LatLng>("LatLon") ?: LatLng(0.0, 0.0)
        val zoom = arguments?.getFloat("Zoom", 15.0f) ?: 2.0f
        viewModel = EsriMapPickerViewModel(requireContext())
        val centerLayout = (view as ViewGroup)
        viewModel.attach(centerLayout, coordinate, zoom)
        lifecycle.addObserver(viewModel)
        centerLayout.getChildAt(1).setOnClickListener {
            reportCurrentLocation(viewModel, this, it)
        }
    }
}
