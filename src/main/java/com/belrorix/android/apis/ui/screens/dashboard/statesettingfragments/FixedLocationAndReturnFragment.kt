/*
 * A screen for choosing a fixed location, either the current resolved address or one of the
 * model's static locations, with an optional timed return picked in hours, stored in the shared
 * MusScreensModel. onCreateView registers a resolved-location listener, builds the address spinner
 * and asks the model to resolve the last location. While the fragment is visible, each resolved
 * position rebuilds the address list. The adapters and checkbox are cached in fields so setup
 * reuses them within one view, and onDestroyView clears them so the next view builds fresh ones.
 * The send button writes the selection and the return time back to the model.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.location.Address
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import app.appinfo.AppInfo
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.location.LocationEngineKeeper
import com.belrorix.android.apis.model.location.LocationFacade
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.ui.screens.CustomArgsFragment
import com.belrorix.android.apis.utils.threading.JobManager
import strings.ResourceStrings
import time.Clock

class FixedLocationAndReturnFragment : CustomArgsFragment() {


    /**
     * Held in a field so the same instance that was registered can be unregistered in
     * onDestroyView.
     */
    private val resolvedLocationListener = LastPositionListener()
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val model: MusScreensModel by lazy {
        MusScreensModel.getInstance(requireContext())
    }


    private var staticLocationSendButton: Button? = null
    private var hoursToOnlineCheckbox: CheckBox? = null
    /**
     * When this is null at send time, the fixed location is cleared with setFixedLocation(null).
     */
    private var requestedStaticAddress: Address? = null
    private var hoursDial: Spinner? = null
    private var locationsSpinnerAdapter: LocationsSpinnerAdapter<Address>? = null

    private var activeTimeDialAdapter: LocationsSpinnerAdapter<Float>? = null



    /**
     * Builds a Location from the chosen address's coordinates with the current time. If the model
     * rejects it, an error dialog is shown. With no activity attached, the method returns right
     * there, leaving the return time unchanged and skipping the final resolve.
     */
    private fun applyStaticLocationFromUi() {

        val returnAfterChecked = hoursToOnlineCheckbox?.isChecked == true

        Location("Static").apply {
                requestedStaticAddress?.also {
                        address ->
                    longitude = address.longitude
                    latitude = address.latitude
                    time = Clock.now()

                    if (!model.setFixedLocation(this)){

                    AlertDialog.Builder(activity?: return)
                        .setTitle(R.string.error)
                        .setMessage(
                            ResourceStrings.getText(this@FixedLocationAndReturnFragment,
                                R.string.cannotChangeToFixedLocationWhileActiveInIncident))
                        .setPositiveButton(android.R.string.ok){
                            dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                } }?: model.setFixedLocation(null)
            }

        // Null when the dial has nothing selected, which disables the timed return below.
        val fixedHours = (hoursDial?.selectedItem as Float?)

        if (returnAfterChecked && fixedHours != null) {
            // Hours become epoch milliseconds: for example, 2.0 hours gives now + 7,200,000 ms.
            model.returnFromFixedTime = Clock.now() + (fixedHours * 3600_000).toLong()
        } else {
            // -1 is stored whenever the checkbox is off or no hour value is available.
            model.returnFromFixedTime = -1L
        }

        model.resolveLastLocation(true)

    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its layout space. A missing policy
     * manager counts as reporting allowed.
     */
    private fun doNotReportLocations() {

        val doNotReportLocations =
            LocationEngineKeeper
                .getInstance()
                .locationPolicyManager
                ?.doNotReportLocations()?: false
        staticLocationSendButton?.visibility =
            if (doNotReportLocations) View.INVISIBLE else View.VISIBLE

    }


    /**
     * Builds the hour options and attaches the adapter to the dial, then syncs the dial's enabled
     * state with the checkbox on every call.
     */
    private fun setHoursDial(contentView: View?) {

        contentView?:return

        val possibleHours = ArrayList<Float>()

        // One hundred whole-hour options, 1.0 through 100.0.
        for (option in 1..100) {
            possibleHours += option.toFloat()
        }


        val possibleActiveTimes = ArrayList<Float>(possibleHours)


        if ( AppInfo.isDebugBuild() ){

            // One fifteenth of an hour is 240 seconds, captioned as (240 + 20) / 60 = 4 minutes.
            possibleActiveTimes.add(0,1/15F * 1F)

        }
        if (hoursDial == null) {
            hoursDial = contentView.findViewById(R.id.musActiveLocationForHrsDial)
        }

        // For example, 5,400,000 ms remaining becomes 1.5 hours. When it is non-negative, it is
        // put first so the dial offers the time still left.
        val hoursLeftNoMs = Clock.remaining(model.returnFromFixedTime) / 3600_000f
        if ( hoursLeftNoMs >=  0f ){
            possibleActiveTimes.add(0, hoursLeftNoMs)
        }

        val localActiveTimeDialAdapter =
            activeTimeDialAdapter
        // The adapter and its options are built only on the first call for each view. Later calls
        // do not replace the options.
        if ( localActiveTimeDialAdapter == null ){

            activeTimeDialAdapter = object : LocationsSpinnerAdapter<Float>() {
                // Captions convert hours to whole seconds and pick a unit. Minutes round by adding
                // 20 seconds, hours by adding 1200 seconds: 1.5 hours is 5400 s, giving (5400 +
                // 1200) / 3600 = 1 hr, and 2.7 hours is 9720 s, giving 3 hrs.
                override fun captionOf(position: Int, item: Float) = item
                    .run {
                        (this * 3600.0).toInt().run {

                            val time =
                                when{
                                    this >= 0 && this < 60 ->
                                        "$this ${ResourceStrings.getText(this@FixedLocationAndReturnFragment, R.string.secs)}"
                                    this >= 60 && this < 3600 ->
                                        "${(this+20) / 60} ${ResourceStrings.getText(this@FixedLocationAndReturnFragment, R.string.mins)}"
                                    else ->
                                        "${(this+1200) / (3600)} ${ResourceStrings.getText(this@FixedLocationAndReturnFragment, R.string.hrs)}"
                                }
                            time
                        }
                    }
            }.also {
                locationsSpinnerAdapter ->
                locationsSpinnerAdapter.set(possibleActiveTimes)
                hoursDial?.adapter = locationsSpinnerAdapter
            }

        }

        // The dial can only be changed while a timed return is requested.
        hoursDial?.isEnabled = hoursToOnlineCheckbox?.isChecked == true
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =

        inflater
            .inflate(R.layout.fixed_location_and_return_layout, container, false)
            .also {
                contentView ->

                model.registerForResolvedLocation(resolvedLocationListener)

                // refreshList is true so the address list is filled for this new view.
                setupStaticAddressBlock(contentView, true)

                // Asks the model for a fresh resolution; the answer arrives through
                // resolvedLocationListener.
                model.resolveLastLocation(true)

                (contentView.findViewById(R.id.curtainStaticLocationSendButton) as Button)
                    .apply {
                       setOnClickListener {
                           applyStaticLocationFromUi()
                       }
                    }.also {
                        // Kept so doNotReportLocations can toggle its visibility later.
                        staticLocationSendButton = it
                    }

            }!!


    /**
     * Clears the cached view-bound objects so a recreated view gets new adapters and a new
     * checkbox listener instead of ones tied to the old views.
     */
    override fun onDestroyView() {
        model.unregisterForResolvedLocation(resolvedLocationListener)
        hoursDial = null
        hoursToOnlineCheckbox = null
        activeTimeDialAdapter = null
        locationsSpinnerAdapter = null
        super.onDestroyView()
    }



    /**
     * Fills the address spinner and returns it. Entries are the current address first, then the
     * model's static locations. The adapter is created on the first call for a view; later calls
     * only replace its items when refreshList is true.
     */
    fun setupStaticAddressBlock(view: View, refreshList:Boolean): Spinner {
        val selectStaticLocationSpinner = view.findViewById(R.id.musActiveLocationSelectStaticLocationDial) as Spinner

        val possibleAddresses = ArrayList<Address>()

        // An address with no address lines, or no address at all, is replaced by the model's last
        // resolved address.
        if ( (requestedStaticAddress?.maxAddressLineIndex?: -1) < 0 ) {
            requestedStaticAddress = model.resolveLastLocation(false)
        }

        // Falls back to the user-details location when no best location is available.
        val bestLocation = LocationFacade.get(view.context).setForceCurrentLocation(
            true
        ).bestLocation() ?: model.locationFromUserDetails


        // With invalid coordinates the spinner is returned untouched, skipping the checkbox and
        // dial setup below.
        if (!MusScreensModel.locationIsValid(bestLocation.latitude, bestLocation.longitude)) {
            return selectStaticLocationSpinner
        }


        possibleAddresses += (model.getStaticLocations())

        // Any synchronously returned address is inserted first. The asynchronous result later
        // overwrites the first entry on the main thread, but only while the fragment is visible.
        model.resolveLocation(bestLocation) {

            JobManager.runMain {

                if (isVisible) {
                    possibleAddresses[0] = it
                    locationsSpinnerAdapter?.set(possibleAddresses)
                }
            }
        }?.also { currentAddress ->

            possibleAddresses.add( 0, currentAddress )
        }

        locationsSpinnerAdapter?.also {
            if ( refreshList ){
                it.set(possibleAddresses)
            }
        }?: run {

            locationsSpinnerAdapter = object: LocationsSpinnerAdapter<Address>(){

                override fun captionOf(position: Int, item: Address): String {

                    // A null entry is captioned with the coordinates of the best location captured
                    // when this adapter was created.
                    val itemCaption =
                        item?.let{
                            MusScreensModel.addressToString(it)
                        }?: "(${bestLocation.latitude}, ${bestLocation.longitude})"

                    // The first entry is the current location, so it is wrapped in the hint
                    // format.
                    return if ( position == 0 ){
                        ResourceStrings.getText(this@FixedLocationAndReturnFragment,
                            R.string.CurrentLocationHintFormat, itemCaption)
                    }
                    else{
                        itemCaption
                    }
                }
            }

            selectStaticLocationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long) {

                    requestedStaticAddress = locationsSpinnerAdapter?.getItem(position)

                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    // Keeps an existing choice; otherwise falls back to the last resolved address.
                    requestedStaticAddress = requestedStaticAddress?: model.resolveLastLocation(false)
                }

            }
            selectStaticLocationSpinner.adapter = locationsSpinnerAdapter
            locationsSpinnerAdapter?.set(possibleAddresses)
            // Tapping the arrow opens the spinner's dropdown.
            view.findViewById<View>(R.id.musActiveLocationSelectStaticLocationArrow)
                .setOnClickListener {
                    selectStaticLocationSpinner.performClick()
                }
        }


        // The listener is attached once per view. Toggling rebuilds the dial state through the
        // fragment's current view.
        if ( hoursToOnlineCheckbox == null ){

            hoursToOnlineCheckbox = view
                .findViewById<CheckBox>(R.id.musActiveLocationTimedFixedCheckbox)
                ?.also {
                        checkBox ->
                    checkBox.setOnCheckedChangeListener{
                        _, _ ->
                        setHoursDial(this@FixedLocationAndReturnFragment.view)
                    }
                }

        }

        // With a fixed location set, the checkbox shows whether a timed return is still pending.
        model.getFixedLocation()?.also {
            hoursToOnlineCheckbox?.isChecked = Clock.remaining(model.returnFromFixedTime) > 0L
        }

        setHoursDial(view)

        return selectStaticLocationSpinner

    }

    /**
     * Receives resolved positions from the model and rebuilds the address block for the current
     * view.
     */
    private inner class LastPositionListener : MusScreensModel.OnResolvedLocationAvailable {

        override fun onResolvedPosition(address: Address) {

            // The view is null after onDestroyView, and updates are skipped while the fragment is
            // hidden.
            view?.also { contentView ->
                if ( isVisible ){

                    doNotReportLocations()

                    setupStaticAddressBlock(contentView, true)
                }
            }
        }
    }




    companion object {

        private const val LOG_TAG = "FixedLocation"
    }


}
