/*
 * Receives panic-flow events: entering bracing, panic, countdown or idle, an SOS incident id,
 * single failures with a count, and every state transition.
 */
package com.belrorix.android.apis.model.panic

interface IPanicStateListener {

	fun onBraceForPanic()

	fun onPanic(oldState: PanicState)

	fun onCountdown(oldState: PanicState)

	fun onIdle(oldState: PanicState)

	fun sosWithIncidentId(incidentId: Long)

	fun onSingleFailure(failureCount: Int, boundForState: PanicState)

	fun onStateChange(oldState: PanicState, newState: PanicState)

}
