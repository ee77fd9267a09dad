package com.belrorix.android.apis.lifecycle.sequences

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.belrorix.android.apis.utils.exceptions.CaughtException

/**
 * A step of the app's lifecycle workflow (boot, setup, logout, etc.) whose own logic is
 * defined in [executeInternal] and run through [execute].
 */
abstract class Sequence(
    val context: Context,
    val type: SequenceType
) {
    /**
     * Reason given for the last failure.
     */
    private var failureReason: String? = null

    /**
     * Application this sequence runs in.
     */
    private var application: Application? = null

    /**
     * The reason is always recorded, but only apply = true throws; with false the caller carries
     * on.
     */
    protected fun fail(reason: String, apply: Boolean, recoverable: FaultPrognosis) {
        this.apply {
            failureReason = reason
            if (apply) throw SequenceFaultException(reason, recoverable)
        }
    }

    /**
     * Handled unexpected exceptions, by default throws them back up the stack
     */
    protected open fun handleError(exception: Exception) {
        // An override that does not rethrow lets execute return normally after an unexpected
        // exception.
        throw exception
    }

    open fun onReset() {}
    @Suppress("unused")
    fun withApplication(application: Application): Sequence {
        this.application = application
        return this
    }

    /**
     * Define the node's behaviour
     */
    protected abstract suspend fun executeInternal()

    /**
     * Whether a failed sequence may be tried again
     */
    enum class FaultPrognosis {
        RETRIABLE,
        MAY_RETRY_SIMILAR,
        NEVER_RETRY_SUCH_SEQUENCES
    }

    var tag: String = "SequenceType"

    /**
     * class we raise for aberrant workflow conditions
     */
    class SequenceFaultException(message: String?, val prognosis: FaultPrognosis) :
        CaughtException(message)

    /**
     * Useful to pass info from an incoming Intent or message:
     * good practice is to define clear keys in
     * companion objects within specific Sequences if used here
     */
    var extras: Bundle? = Bundle()

    /**
     * Faults raised through fail skip handleError. A CancellationException is an Exception, so it
     * reaches handleError, and the default rethrows it.
     */
    internal suspend fun execute() {
        try {
            executeInternal()
        } catch (e: SequenceFaultException) {
            // Faults we raised ourselves are passed on unchanged
            throw e
        } catch (e: Exception) {
            handleError(e)
        }
    }

}
