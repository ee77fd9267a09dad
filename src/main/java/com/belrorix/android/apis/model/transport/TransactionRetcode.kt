/*
 * Carries a transaction result as data or an exception, plus an optional error code and
 * description. isSuccess requires no exception, no error code and a null or blank description; for
 * example, a description of " " still counts as success.
 */
package com.belrorix.android.apis.model.transport

open class TransactionRetcode<T> {
    var data: T? = null
    var exception: Exception? = null

    var errorCode: Int? = null
    var errorDescription: String? = null

    open val isSuccess: Boolean
        get() = exception == null && errorDescription?.isBlank() != false && errorCode == null

    val exceptionClass: Class<*>?
        get() = exception?.javaClass

    constructor(ex: Exception?) {
        exception = ex
    }

    constructor(data: T?) {
        this.data = data
    }
}
