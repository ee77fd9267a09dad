/*
 * Result of an HTTP call, holding the body or an exception plus the status, which Failure defaults
 * to -1.
 */
package com.belrorix.android.apis.model.transport

sealed class HttpRc(val httpStatus: Int) {
    class UnknownError: RuntimeException()

    class Success(val data: String, httpStatus: Int) : HttpRc(httpStatus)
    class Failure(val exception: Exception, httpStatus: Int = -1) : HttpRc(httpStatus)
}
