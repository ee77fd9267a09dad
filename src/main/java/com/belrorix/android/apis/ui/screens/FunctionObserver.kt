/*
 * Wraps a lambda as an Observer whose equality and hash follow the wrapped function, so two
 * wrappers around the same function instance count as equal.
 */
package com.belrorix.android.apis.ui.screens

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Turns a function into an Observer (to enable the use of a lambda function)
 */
internal class FunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Matches only another Observer that is also a FunctionAdapter with an equal delegate;
     * hashCode uses the same delegate so both stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other !is Observer<*> -> false
            other !is FunctionAdapter -> false
            else -> getFunctionDelegate() == other.getFunctionDelegate()
        }
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
