/*
 * Passes SystemState events, with initiator and new state, to callbacks in a weak register.
 */
package com.belrorix.android.apis.model.systemstate

import com.belrorix.android.apis.utils.callbacks.WeakRegister

class SystemStateRegistrar : WeakRegister<SystemStateCallback>() {
    fun call(
        eventName: String,
        initiator: Any,
        workStatus: SystemState.WorkStatus,
        preparednessLevel: SystemState.PreparednessLevel
    ) {
        // Only the callees that getCallees returns for this event name are invoked, in its order.
        val callbacks = getCallees(eventName)
        for (callback in callbacks) {
            callback.onStateChanged(initiator, eventName, workStatus, preparednessLevel)
        }
    }
}
