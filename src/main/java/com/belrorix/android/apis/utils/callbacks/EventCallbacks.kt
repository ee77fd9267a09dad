/*
 * Dispatches a named event with arguments to each live target registered under that name, and
 * returns how many were called.
 */
package com.belrorix.android.apis.utils.callbacks

abstract class EventCallbacks<T> : WeakRegister<T>(false) {
    fun call(eventName: String, vararg parameters: Any?): Int {
        val callees = getCallees(eventName)
        for (target in callees) {
            callItem(target, eventName, *parameters)
        }
        return callees.size
    }

    protected abstract fun callItem(item: T, eventName: String?, vararg parameters: Any?)
}
