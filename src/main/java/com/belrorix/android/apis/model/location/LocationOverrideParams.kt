/*
 * Pairs an interval in seconds with an accuracy type, compared by value.
 */
package com.belrorix.android.apis.model.location

import com.belrorix.android.apis.model.configuration.datastructs.LocationPolicyData

data class LocationOverrideParams(val intervalSec: Double, val accuracy: LocationPolicyData.AccuracyType)
