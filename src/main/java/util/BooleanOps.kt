package util

/**
 * Boolean helpers for the dashboard's button bar.
 */
object BooleanOps {
    /**
     * True unless first holds and second does not: "first implies second". A button bar counts a
     * button only when it is visible and not the panic button.
     */
    @JvmStatic
    fun check(first: Boolean, second: Boolean): Boolean = !first || second
}
