/*
 * Wraps a plain function as a LiveData observer that passes each changed value to that function.
 */
package com.belrorix.android.apis.ui.screens

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class LiveDataFunctionObserver(
    private val function: (Any?) -> Any?
) : Observer<Any?>, FunctionAdapter {
    /**
     * Equality and hash depend only on the wrapped function. Any Observer that is also a
     * FunctionAdapter with the same delegate compares equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
    override fun getFunctionDelegate(): Function<*> {
        return function
    }
    override fun onChanged(t: Any?) {
        function(t);
    }
}
