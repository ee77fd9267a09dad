/*
 * Helpers that throw standard exceptions. Only the `Nothing`-typed one lets the compiler treat the
 * code after the call as unreachable.
 */
package failures

internal fun throwIllegalArgument(arg: String) {
    throw IllegalArgumentException(arg)
}

internal fun throwIllegalState(arg: String) {
    throw IllegalStateException(arg)
}

fun throwIllegalStateVoid(message: String): Nothing{
    throw IllegalStateException(message)
}
