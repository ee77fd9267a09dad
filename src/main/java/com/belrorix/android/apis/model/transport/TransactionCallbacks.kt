/*
 * Receives a transaction's outcome: an error for each failed attempt, a final error, or success.
 */
package com.belrorix.android.apis.model.transport

interface TransactionCallbacks {
    /** Soft failure **/
    fun onSingleError(error: HttpRetcode): Boolean

    /** Hard failure **/
    fun onFinalError(error: HttpRetcode)

    fun onSuccess(retcode: HttpRetcode)

}
