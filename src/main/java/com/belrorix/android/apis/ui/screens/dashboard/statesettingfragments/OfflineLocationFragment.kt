/*
 * Shows, for the offline state, when and where the user's location was last reported, along with a
 * button that starts the location-permission request. When permission is granted, the model is
 * told to resume location sending and the fixed location is cleared. A resolved-location listener
 * is registered in onResume and removed in onPause. Each resolved address re-renders the same text
 * block.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.location.Address
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.systemstate.IncommunicadoManager
import com.belrorix.android.apis.ui.permissions.LocationPermissionsHelper
import time.Clock
import time.RelativeTimeFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class OfflineLocationFragment : MusSubFragment() {
    private val onResolvedLocationListener = OnResolvedLocationListener()
    /**
     * Built at construction and added as a lifecycle observer right away, with an empty callback
     * for the case where permission is not granted.
     */
    private val locationPermissionsHelper = LocationPermissionsHelper(
        this,
        ::onLocationPermissionsSuccess
    ) {}.also { lifecycle.addObserver(it) }

    private fun onLocationPermissionsSuccess() {
        MusScreensModel.getInstance(requireActivity()).apply {
            fixLocationSending(requireActivity())
            clearFixedLocation(true)
        }
    }

    /**
     * Builds bold time, relative age and address as HTML. A report timestamp at or below one year
     * in milliseconds leaves the time empty. An age of a year or more shows the neverYet string
     * instead of a parenthesised relative time. A null view or missing activity skips the update.
     */
    private fun setupLastLocationBlock(view: View?, refreshGeoLookup: Boolean) {
        if (null != view) {
            val model = MusScreensModel.getInstance(activity ?: return)
            val lastReport: Long = model.lastLocationReport()
            val df = SimpleDateFormat("HH:mm", Locale.getDefault())
            val at = if (lastReport > DateUtils.YEAR_IN_MILLIS) df.format(lastReport) else ""
            val whileAgo = if (Clock.elapsedSince(lastReport) < DateUtils.YEAR_IN_MILLIS) '(' + RelativeTimeFormatter.format(activity ?: return, lastReport) + ')' else str(R.string.neverYet)
            val whereAt =
                MusScreensModel.addressToString(
                    model.resolveLastLocation(
                        refreshGeoLookup
                    )
                )
            val fullMessageText = "<b>$at</b>$whileAgo<br/>$whereAt"

            // A flags value of 0 is HtmlCompat's legacy mode, so the b and br tags render as bold
            // text and a line break.
            view.findViewById<TextView>(R.id.musLocationOfflineLastLocationHtml)
                .text = HtmlCompat.fromHtml(fullMessageText, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Throws when not attached, before anything is inflated.
        requireActivity()
        return inflater.inflate(R.layout.mus_offline_location, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registration in onResume, so updates arrive only while the fragment is
        // resumed.
        MusScreensModel.getInstance(activity ?: return).unregisterForResolvedLocation(onResolvedLocationListener)
    }

    override fun onResume() {
        super.onResume()

        MusScreensModel.getInstance(activity ?: return)
            .registerForResolvedLocation(onResolvedLocationListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val turnOnButton = view.findViewById<View>(R.id.musLocationOfflineTurnOnButton)
        // The button is hidden and disabled when routine communication is not allowed.
        val canAccessLocation = IncommunicadoManager.canCommunicateOnRoutine(activity)

        turnOnButton.isEnabled = canAccessLocation
        turnOnButton.visibility = if (canAccessLocation) View.VISIBLE else View.GONE

        turnOnButton.setOnClickListener {
            // The helper is initialized with the activity before each permission request.
            locationPermissionsHelper.initialize(requireActivity() as AppCompatActivity)
            locationPermissionsHelper.requestPermissions(requireActivity())
        }

        // Only this first render passes true for refreshGeoLookup. Later renders from the listener
        // pass false.
        setupLastLocationBlock(view, true)
    }

    private inner class OnResolvedLocationListener : MusScreensModel.OnResolvedLocationAvailable {

        /**
         * view is null once the view is destroyed, and setupLastLocationBlock then does nothing.
         */
        override fun onResolvedPosition(address: Address) = setupLastLocationBlock(view, false)
    }
}
