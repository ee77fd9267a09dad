package com.belrorix.android.apis.utils.exceptions

/**
 * An exception the app raises itself for a known failure, to be caught by its own code.
 * [handled] marks one that a handler has already dealt with.
 */
open class CaughtException : Exception {
    var handled: Boolean = false

    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
