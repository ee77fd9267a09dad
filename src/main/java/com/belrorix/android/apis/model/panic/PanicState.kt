/*
 * Lists the stages of the panic flow.
 */
package com.belrorix.android.apis.model.panic

enum class PanicState {

	ROUTINE,
	COUNTDOWN,
	MOVING_TO_PANIC,
	BRACING_FOR_PANIC,
	PANIC,
	MOVING_TO_ROUTINE;

	/**
	 * True only for PANIC, so MOVING_TO_PANIC and BRACING_FOR_PANIC return false.
	 */
	val isPanic: Boolean
		get() = this == PANIC

}
