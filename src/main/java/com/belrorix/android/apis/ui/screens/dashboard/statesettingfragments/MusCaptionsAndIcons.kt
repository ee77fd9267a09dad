/*
 * Turns the current model state into string and drawable resource ids for the status screen's
 * communication, duty and location indicators. Each getter reads the model or location policy at
 * call time and caches nothing. Network health picks the communication pair. The duty state picks
 * the duty pair. For location, a static report type or a policy or permission block takes priority
 * over GPS accuracy and the report type.
 */
package com.belrorix.android.apis.ui.screens.dashboard.statesettingfragments

import app.location.LocationPermissions
import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData.AccuracyType
import com.belrorix.android.apis.model.location.LocationEngineKeeper
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel.DutyType
import com.belrorix.android.apis.model.mobile_user_state.MusScreensModel.LocationReportType

class MusCaptionsAndIcons(val model: MusScreensModel) {

    fun getCommunicationCaption(): Int = if (model.networkIsHealthy())
        R.string.communication_ok
    else
        R.string.communication_error

    fun getCommunicationIcon(): Int =
        if (model.networkIsHealthy())
            R.drawable.state_communication_ok
        else
            R.drawable.state_communiaction_error

    /**
     * Defaults to the model's current duty state. ON_DUTY and ON_CALL get their own captions, and
     * null or any other value falls back to offline.
     */
    fun getDutyStateCaption(dutyStatus: DutyType? = model.currentDutyState): Int {
        return when (dutyStatus) {
            DutyType.ON_DUTY ->
                R.string.onDuty
            DutyType.ON_CALL ->
                R.string.onCall
            else ->
                R.string.offline
        }
    }

    fun getDutyStateIcon(): Int {
        return when (model.currentDutyState) {
            DutyType.ON_DUTY ->
                R.drawable.state_on_duty
            DutyType.ON_CALL ->
                R.drawable.state_on_call_img
            else ->
                R.drawable.state_offline
        }
    }

    fun getLocationCaption(): Int {
        // A static location overrides the accuracy caption.
        if (model.locationReportType == LocationReportType.STATIC)
            return R.string.fixed

        // Covers all four accuracy values, so adding an AccuracyType value forces this when to be
        // updated.
        return when (model.getGpsAccuracy()) {
            AccuracyType.NONE ->
                R.string.gpsLocationOff
            AccuracyType.LOW ->
                R.string.lowGpsAccuracy
            AccuracyType.BALANCED ->
                R.string.balancedGpsAccuracy
            AccuracyType.HIGH ->
                R.string.highAccuracy
        }
    }

    fun getLocationIcon(): Int {
        val locPolicy = LocationEngineKeeper.getInstance().locationPolicyManager
        // When the policy says not to report, or background location permission is missing, the
        // red icon wins regardless of report type. A null policy manager skips this check.
        if (locPolicy != null &&
            (locPolicy.doNotReportLocations() || !LocationPermissions.hasBackgroundLocation(model.context))
        )
            return R.drawable.location_red

        // NONE is red, STATIC blue and ACTIVE green. Any other report type is shown black.
        return when (model.locationReportType) {
            LocationReportType.NONE ->
                R.drawable.state_location_red
            LocationReportType.STATIC ->
                R.drawable.state_location_blue
            LocationReportType.ACTIVE ->
                R.drawable.state_location_green
            else ->
                R.drawable.state_location_black
        }
    }

    companion object {
        private const val LOG_TAG = "MusCaptionsAndIcons"
    }
}
