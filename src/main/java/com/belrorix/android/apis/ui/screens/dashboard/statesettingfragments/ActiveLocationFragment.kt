/*
 * Shows the location and policy status screen for the mobile user state, filling its text fields
 * and indicators from the shared MusScreensModel instance. onCreateView gets the model, builds the
 * Holder and calls createOnlineView, which fills the fields, registers the GPS state listener and
 * then runs the location health and last-sent steps. Those same steps run again through refresh on
 * resume, on a GPS state change, and when the policy result arrives while resumed. Listeners
 * registered with the model are removed in onDestroyView.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import android.location.Address
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.policies.model.FullPolicy
import com.belrorix.android.apis.features.policies.presentation.PolicyViewModel
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData
import com.belrorix.android.apis.model.configuration.permresolvers.PermissionProfileResolver
import com.belrorix.android.apis.model.location.LocationEngineKeeper
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.systemstate.SystemState
import com.belrorix.android.apis.utils.resource.Resource

import app.color.parseColor
import app.drawing.CircleDrawer
import ui.units.DensityConverter

import time.Clock
import time.RelativeTimeFormatter
import html.HtmlText
import strings.ResourceStrings

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holder is lateinit and model stays null until onCreateView runs, so every method that touches
 * them must run only after that point.
 */
class ActiveLocationFragment : MusSubFragment() {
    private lateinit var holder: Holder
    private var model: MusScreensModel? = null
    /**
     * Registered with the model for GPS_STATE_CHANGE in createOnlineView and unregistered in
     * onDestroyView.
     */
    private val onGpsStateChange: OnGpsStateChange = OnGpsStateChange()
    private val resolvedLocationListener: LastPositionListener = LastPositionListener()
    /**
     * Created on first access, which is in createOnlineView when a policy exists or else in
     * onViewCreated; at that point it is also added as an observer of this fragment's lifecycle.
     */
    private val viewModel: PolicyViewModel by lazy {
        ViewModelProvider(this)[PolicyViewModel::class.java].also {
            lifecycle.addObserver(it)
        }
    }

    private inner class LastPositionListener : MusScreensModel.OnResolvedLocationAvailable {
        /**
         * The guard skips the update when the view is gone or hidden, so a late callback does not
         * touch holder fields of a destroyed view; false passes andRefresh as false to
         * resolveLastLocation.
         */
        override fun onResolvedPosition(address: Address) {
            if (view != null && isVisible) {
                setupLastSentLocation(false)
            }
        }
    }

    /**
     * Looks up the views once per inflated layout, so it must be rebuilt each time onCreateView
     * inflates a new view.
     */
    private class Holder(view: View) {
        val staticLocationSelectContainer: View = view.findViewById(R.id.musStaticLocationSelectContainer)
        val lastLocationSentTime: TextView = view.findViewById(R.id.lastLocationSentTime)
        val locationHealthLed: ImageView = view.findViewById(R.id.locationHealthLed)
        val musStaticLastReportedLocation: TextView = view.findViewById(R.id.musStaticLastReportedLocation)
        val staticRefreshButton: View = view.findViewById(R.id.musStaticRefreshLocation)
    }

    /**
     * Fills the whole layout and returns the same view, so onCreateView can return it directly;
     * onViewCreated calls it again on the view when policy data arrives while resumed.
     */
    private fun createOnlineView(view: View): View =
        view.apply {
            generateStatusField(view, R.id.musLocationWorkStatusHtml, R.string.empty, getStatusName())
            generateStatusField(view, R.id.musLocationAccuracyHtml, R.string.empty, gpsAccuracyName())
            generateStatusField(view, R.id.musLocationUpdateFrequencyHtml, R.string.empty, gpsFrequencyName())
            generateStatusField(view, R.id.musLocationRetentionDaysHtml, R.string.empty, gpsRetentionDays())

            val container = view.findViewById<LinearLayout>(R.id.include_share_tracking)
            // Without a policy, the sharing row is removed from layout, policyContainer is made
            // invisible but keeps its space, and bluetoothContainer is removed.
            container.setVisibility(if (hasPolicy()) View.VISIBLE else View.GONE)

            if (hasPolicy()) {
                view.findViewById<TextView>(R.id.locationTrackingTitleTextView).text =
                    ResourceStrings.getString(this@ActiveLocationFragment, R.string.locationSharing) + ":"

                viewModel.userPolicy.observe(viewLifecycleOwner) { result ->
                    if (result.status == Resource.Status.SUCCESS) {

                        val data = result.data as FullPolicy
                        // Maps disabled to the shown value: null or false shows On and only true
                        // shows Off; a failed or loading result leaves the text unchanged.
                        val locationTracking = data.getAsNullOrPolicy()?.locationTracking?.disabled
                        var locationTrackingEnabled = true
                        locationTracking?.let {
                            if (locationTracking) {
                                locationTrackingEnabled = false
                            }
                        }
                        view.findViewById<TextView>(R.id.locationTrackingValueTextView).text =
                            if (locationTrackingEnabled) ResourceStrings.getString(
                                this@ActiveLocationFragment,
                                R.string.on
                            ) else ResourceStrings.getString(this@ActiveLocationFragment, R.string.off)

                    }
                }

                // One 18dp size in pixels, used as both width and height of the circle bitmaps
                // drawn for the policy indicators.
                val density = DensityConverter.convertDpToPx(requireContext(), 18)

                generateStatusField(view, R.id.musUserPolicyName, R.string.empty, getPolicyName())
                view.findViewById<ImageView>(R.id.musUserPolicyIndicator)?.let {
                    // If there is no colour code, the indicator is hidden instead of drawing a
                    // circle.
                    val policyColor = getPolicyColorCode()?.let { colorCode ->
                        colorCode.parseColor()
                    }
                    if (policyColor == null) {
                        it.visibility = View.GONE
                    } else {
                        it.visibility = View.VISIBLE
                        val iconSizePx = density
                        it.setImageBitmap(CircleDrawer(it.context, iconSizePx, iconSizePx, policyColor)
                            .drawCircle()
                            .getBitmap())
                    }
                }

                view.findViewById<LinearLayout>(R.id.policyContainer).apply { visibility = View.VISIBLE }

                // Bluetooth rows are filled and shown only when the model reports a BT-specific
                // policy; the contact indicator reuses the same policy name and colour as the user
                // policy indicator.
                if (hasBTSpecific()) {
                    generateStatusField(view, R.id.musContactPolicyName, R.string.empty, getPolicyName())
                    view.findViewById<ImageView>(R.id.musContactPolicyIndicator).let {
                        val policyColor = getPolicyColorCode()?.let { colorCode ->
                            colorCode.parseColor()
                        }
                        if (policyColor == null) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                            val iconSizePx = density
                            it.setImageBitmap(CircleDrawer(it.context, iconSizePx, iconSizePx, policyColor)
                                .drawCircle()
                                .getBitmap())
                        }
                    }

                    generateStatusField(view, R.id.musBluetoothDistanceMetersHtml, R.string.empty, getBluetoothDistanceMeters())
                    generateStatusField(view, R.id.musBluetoothDurationInMinutesHtml, R.string.empty, getBluetoothDurationInMinutes())
                    generateStatusField(view, R.id.musBluetoothDetentionDaysHtml, R.string.empty, getBluetoothDetentionDays())
                    view.findViewById<LinearLayout>(R.id.bluetoothContainer).apply { visibility = View.VISIBLE }
                }
            } else {
                view.findViewById<LinearLayout>(R.id.policyContainer).apply { visibility = View.INVISIBLE }
                view.findViewById<LinearLayout>(R.id.bluetoothContainer).apply { visibility = View.GONE }
            }

            // These run after holder is set in onCreateView; setupLocationHealth chooses the LED
            // first, and doNotReportLocations at the end sets it again, so its choice is the one
            // shown.
            model?.register(MusScreensModel.Event.GPS_STATE_CHANGE, onGpsStateChange)
            setupLocationHealth()
            setupLastSentLocation(true)

            val allowStaticLocation = PermissionProfileResolver().isStaticLocationAllowed()
            holder.staticLocationSelectContainer.apply { visibility = if (allowStaticLocation) View.VISIBLE else View.GONE }
            // When static location is not allowed, the container is hidden and the fixed-location
            // child fragment, found by tag, is removed with a normal commit.
            if (!allowStaticLocation)
              getFixedBlockFragment(this@ActiveLocationFragment)?.let {
                  childFragmentManager.beginTransaction().remove(it).commit()
              }

            doNotReportLocations()
        }

    /**
     * A null locationPolicyManager counts as reporting allowed; when reporting is off, the refresh
     * button is made invisible and the LED is set red, otherwise the button is shown and the LED
     * is set green.
     */
    private fun doNotReportLocations() {
        val doNotReportLocations = LocationEngineKeeper.getInstance().locationPolicyManager?.doNotReportLocations() ?: false
        if(doNotReportLocations) {
            holder.staticRefreshButton.visibility = View.INVISIBLE
            holder.locationHealthLed.setImageResource(R.drawable.location_red_curtain)
            view?.invalidate()
        } else {
            holder.staticRefreshButton.visibility = View.VISIBLE
            holder.locationHealthLed.setImageResource(R.drawable.location_green_curtain)
            view?.invalidate()
        }
    }

    /**
     * Builds the text as the title string followed by the value and passes it through HtmlText;
     * every caller uses R.string.empty as the title.
     */
    private fun generateStatusField(view: View, viewId: Int, cellTitleId: Int, cellText: String) {
        val field = view.findViewById<TextView>(viewId)
        field.text = HtmlText(ResourceStrings.getString(this, cellTitleId) + cellText).build()
    }

    private fun getBluetoothDetentionDays(): String {
        // A missing model shows 0 days.
        return ResourceStrings.getString(this, R.string.nDaysFormat, model?.getBluetoothDetentionDays() ?: 0 )
    }

    private fun getBluetoothDistanceMeters(): String {
        // A float distance is truncated to a whole number, so 12.9 shows as 12, and a missing
        // model shows 0.
        return ResourceStrings.getString(this, R.string.meters, (model?.getBluetoothDistanceMeters() ?: 0.0f).toInt())
    }

    private fun getBluetoothDurationInMinutes(): String {
        return ResourceStrings.getString(this, R.string.nMinutesFormat, model?.getBluetoothDurationInMinutes() ?: 0)
    }

    /**
     * Returns null when there is no model, and the indicator code then hides the icon.
     */
    private fun getPolicyColorCode(): String? {
        return model?.policyColorCode
    }

    private fun getPolicyName(): String {
        return model?.policyName ?: ResourceStrings.getString(this, R.string.empty)
    }

    private fun getStatusName(): String {
        // Any status not listed below keeps this platform default name.
        var textId = android.R.string.unknownName
        val workStatus = SystemState.getWorkStatus()
        when (workStatus) {
            SystemState.WorkStatus.AWAY -> { textId = R.string.offline }
            SystemState.WorkStatus.ROUTINE -> { textId = R.string.routine }
            SystemState.WorkStatus.EN_ROUTE -> { textId = R.string.enRoute }
            SystemState.WorkStatus.ON_SCENE -> { textId = R.string.onScene }
            SystemState.WorkStatus.PANIC -> { textId = R.string.inPanic }
            else -> {}
        }
        return ResourceStrings.getString(this, textId)
    }

    private fun gpsAccuracyName(): String {
        // A null model or an accuracy not listed falls to the else branch and shows the same text
        // as NONE.
        return when (model?.getGpsAccuracy()) {
            LocationPolicyData.AccuracyType.NONE -> ResourceStrings.getString(this, R.string.gpsLocationOff)
            LocationPolicyData.AccuracyType.LOW -> ResourceStrings.getString(this, R.string.lowGpsAccuracy)
            LocationPolicyData.AccuracyType.BALANCED -> ResourceStrings.getString(this, R.string.balancedGpsAccuracy)
            LocationPolicyData.AccuracyType.HIGH -> ResourceStrings.getString(this, R.string.highGpsAccuracy)
            else -> ResourceStrings.getString(this, R.string.gpsLocationOff)
        }
    }

    private fun gpsFrequencyName(): String {
        // The value is divided by 60 with integer division before it is formatted, so 150 gives 2
        // and anything below 60 gives 0; a missing model also gives 0.
        val minutes = (model?.getGpsUpdateFrequency()?.toInt() ?: 0) / 60
        return ResourceStrings.getString(this, R.string.nMinFormat, minutes)
    }

    private fun gpsRetentionDays(): String {
        val gpsRetentionDays = model?.gpsRetentionDays
        // Null or empty retention shows the None string; any other value is passed as a string
        // argument to the days format.
        return if (gpsRetentionDays.isNullOrEmpty())
            ResourceStrings.getString(this, R.string.None)
        else
            ResourceStrings.getString(this, R.string.sDaysFormat, gpsRetentionDays)
    }

    private fun hasBTSpecific(): Boolean {
        return model?.getHasBTSpecific() ?: false
    }

    private fun hasPolicy(): Boolean {
        return model?.getHasPolicy() ?: false
    }

    /**
     * Runs on the main dispatcher because it updates views, and does nothing if the view is gone
     * or the fragment is hidden. Any exception in the steps is caught and dropped, so a failure
     * partway leaves the later steps unrun.
     */
    private fun refresh() {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                view?.let {
                    if (isVisible) {
                        // Called with true before the fixed block and the last-sent text are
                        // refreshed; setupLastSentLocation then calls it again with the same flag.
                        model?.resolveLastLocation(true)
                        getFixedBlockFragment(this@ActiveLocationFragment)?.setupStaticAddressBlock(it, true)
                        setupLastSentLocation(true)
                        setupLocationHealth()
                        doNotReportLocations()
                    }
                }
            } catch (ignore: Exception) {
                // Errors while refreshing are ignored.
            }
        }
    }

    private fun setupLastSentLocation(andRefresh: Boolean) {
        // When there is no model, -1 is passed to Clock.isUnset; if it reports the time unset, the
        // field is cleared, and otherwise the resolved address is shown as text.
        holder.musStaticLastReportedLocation.text =
            if (!Clock.isUnset(model?.lastLocationReport() ?: -1L))
                MusScreensModel.addressToString(model?.resolveLastLocation(andRefresh))
            else ""
    }

    private fun setupLocationHealth() {
        val activity = activity
        // RelativeTimeFormatter and fixLocationSending need the activity, so without one nothing
        // here is changed.
        if (activity == null) {
            return
        }

        val lastLocationReportTime = model?.lastLocationReport() ?: -1L
        val ageOfLastLocationReport = Clock.ageMillis(lastLocationReportTime)
        // A bound of 364 days in milliseconds: 1000 × 3600 × 24 × 364 = 31,449,600,000.
        val maxReportAgeMillis = 1000L * 3600 * 24 * 364

        var lastLocationReportTimeFormatted = ""

        // A report older than the bound gets the red LED and keeps the clock text empty, so only
        // the relative part appears in brackets; a newer one shows HH:mm in the default locale
        // with the green LED.
        if (ageOfLastLocationReport > maxReportAgeMillis) holder.locationHealthLed.setImageResource(R.drawable.location_red_curtain)
        else {
            lastLocationReportTimeFormatted = SimpleDateFormat(
                "HH:mm",
                Locale.getDefault()
            ).format(Date(lastLocationReportTime))
            holder.locationHealthLed.setImageResource(R.drawable.location_green_curtain)
        }
        // A negative time, which includes the -1 fallback, shows the unknown-time text and leaves
        // the refresh button without a click handler from this method.
        if (lastLocationReportTime >= 0) {
            val lastLocationReportTimeAgo = RelativeTimeFormatter.format(activity, lastLocationReportTime)
            holder.lastLocationSentTime.text =
                HtmlText("<b>$lastLocationReportTimeFormatted</b> ($lastLocationReportTimeAgo)").build()

            holder.staticRefreshButton.setOnClickListener { model?.fixLocationSending(activity) }
        } else {
            holder.lastLocationSentTime.text = ResourceStrings.getString(this, R.string.unknownTime)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without an activity no view is created, so model and holder stay unset for this
        // fragment.
        val activity = activity ?: return null
        model = MusScreensModel.getInstance(activity)
        // Registered before inflation and removed in onDestroyView, so its callback can arrive
        // while the view is gone; the listener itself checks for that.
        model?.registerForResolvedLocation(resolvedLocationListener)
        val view = inflater.inflate(R.layout.mus_dynamic_location_layout, container, false)
        // Must come before createOnlineView, which reads holder fields.
        holder = Holder(view)
        return createOnlineView(view)
    }

    override fun onDestroyView() {
        // These undo the registrations made in createOnlineView and onCreateView.
        model?.unregister(MusScreensModel.Event.GPS_STATE_CHANGE, onGpsStateChange)
        model?.unregisterForResolvedLocation(resolvedLocationListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Brings the address, health LED and reporting state up to date each time the fragment
        // returns to the foreground.
        refresh()
    }

    private inner class OnGpsStateChange : MusScreensModel.StateChangeListener {
        override fun onStateChange(event: MusScreensModel.Event, resultSuccessful: Boolean) {
            // The event and success flag are ignored; every GPS state change triggers the same
            // full refresh.
            refresh()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilds the whole screen when a policy result succeeds while the fragment is resumed;
        // results arriving in any other state, or with another status, are ignored here.
        viewModel.userPolicy.observe(viewLifecycleOwner) { result ->
            when (result.status) {
                Resource.Status.SUCCESS -> {
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        createOnlineView(view)
                    }
                }

                else -> {}
            }
        }
    }

    companion object {
        private const val FRAG_TAG = "FixedLocationAndReturnFragment"
        /**
         * Looks the child fragment up by FRAG_TAG in the given fragment's child manager; the safe
         * cast gives null if it is absent or of another type.
         */
        private fun getFixedBlockFragment(fragment: Fragment): FixedLocationAndReturnFragment? {
            val nestedManager = fragment.childFragmentManager
            return nestedManager.findFragmentByTag(FRAG_TAG) as? FixedLocationAndReturnFragment
        }
    }
}
