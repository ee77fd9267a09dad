package app.text

object StringMatcher {
    /** The same text, character for character; two nulls match. */
    fun matches(a: String?, b: String?): Boolean = a == b
}
