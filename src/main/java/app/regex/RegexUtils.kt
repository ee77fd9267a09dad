/*
 * Pulls the first capture group of a regular expression out of a string.
 */
package app.regex

import java.util.regex.Matcher
import java.util.regex.Pattern

object RegexUtils {

    fun extractFirstGroup(
        regularExpression: String,
        input: String?
    ): String? {

        val matcher: Matcher =
            Pattern.compile(regularExpression)
                .matcher(input ?: "")

        // find searches anywhere in the input: ("id=(\\d+)", "x id=42") gives "42". Null input is
        // searched as empty, and a pattern with no group makes group(1) throw.
        return if (matcher.find()) {

            matcher.group(1)

        } else {

            null
        }

    }

}
