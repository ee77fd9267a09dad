/*
 * Gives every IPanicStateListener callback an empty body, so a subclass overrides only the events
 * it needs and silently ignores the rest.
 */
package com.belrorix.android.apis.model.panic

// convenience base
abstract class BasePanicStateListener: IPanicStateListener {

	override fun onBraceForPanic() {}

	override fun onPanic(oldState: PanicState) {}

	override fun onCountdown(oldState: PanicState) {}

	override fun onIdle(oldState: PanicState) {}

	override fun sosWithIncidentId(incidentId: Long) {}

	override fun onSingleFailure(failureCount: Int, boundForState: PanicState) {}

	override fun onStateChange(oldState: PanicState, newState: PanicState) {}

}
