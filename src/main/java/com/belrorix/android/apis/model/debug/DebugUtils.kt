/*
 * Returns the caller's stack as one tab-indented class.method (file:line) line per frame,
 * innermost first.
 */
package com.belrorix.android.apis.model.debug

object DebugUtils {
    fun stackTrace() : String {
        return Thread.currentThread().stackTrace.drop(3).joinToString("\n") { frame ->
            "\t${frame.className}.${frame.methodName} (${frame.fileName}:${frame.lineNumber})"
        }
    }
}
