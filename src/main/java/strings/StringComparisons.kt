package strings

/**
 * Null only matches null.
 */
fun String?.sameAs(other: String?): Boolean = this == other
