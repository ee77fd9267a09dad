/*
 * Error report holding short and full messages, a host that defaults to a string built from the
 * build codename, and a creation time stamp from Clock.now().
 */
package app.error2

import android.os.Build

import time.Clock

open class ErrorReport @JvmOverloads constructor(
    var shortMessage: String,
    var fullMessage: String,
    var host: String = defaultHost
) {
    companion object {
        val defaultHost : String
            get() { return "android.errors.example/${Build.VERSION.CODENAME}" }
    }

    var timeStamp = Clock.now()
}
