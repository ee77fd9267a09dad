/*
 * Groups the location wake-up purpose tag with the kinds of location issue; a services issue pairs
 * a remedy text with a Boolean-returning lambda.
 */
package com.belrorix.android.apis.model.location

object LocationCommonTypes {
	const val LOCATION_WAKEUP_PURPOSE = "PingLocation"
	interface LocationIssue
	class LocationServicesIssue: LocationIssue {
		constructor(remedy:String, solutionLambda: () -> Boolean) {
			this.remedy = remedy
			this.solutionLambda = solutionLambda
		}

		val remedy: String
		val solutionLambda: () -> Boolean
	}

	class BluetoothLocationIssue : LocationIssue
}
