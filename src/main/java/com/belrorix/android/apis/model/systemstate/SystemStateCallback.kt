/*
 * Listener contract that SystemStateRegistrar invokes for each broadcast.
 */
package com.belrorix.android.apis.model.systemstate

interface SystemStateCallback {
    fun onStateChanged(source: Any, eventName: String, workStatus: SystemState.WorkStatus, preparednessLevel: SystemState.PreparednessLevel)
}
