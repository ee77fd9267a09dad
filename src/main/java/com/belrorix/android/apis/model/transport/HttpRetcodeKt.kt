/*
 * Converts an HttpRetcode into the sealed HttpRc form, substituting an empty body or UnknownError
 * when a value is null, and narrows HttpRc to Success.
 */
@file:JvmName("HttpRetcodeKt")

package com.belrorix.android.apis.model.transport

val HttpRetcode.asHttpRc: HttpRc
    get() =
        if (isSuccess) {
            HttpRc.Success(data ?: "", httpStatus)
        } else {
            HttpRc.Failure(exception ?: HttpRc.UnknownError(), httpStatus)
        }


val HttpRc.takeIfSuccess: HttpRc.Success?
    get() = this as? HttpRc.Success
