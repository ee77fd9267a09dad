@file:JvmName("PolicyCardViewHolderKt")

package com.belrorix.android.apis.features.policies.presentation

/**
 * Return the index of the nth occurrence of character [c] in this string,
 * searching from index 1, or -1 if no such occurrence exists
 *
 * @param c the character to be found
 * @param n the number of the occurrence to be found
 * @return the 0-based index of that occurrence, -1 if not found, or 0 when n is not positive
 */
fun String.ordinalIndexOf(c: Char, n: Int): Int {
    // Starting at 0 and searching from pos + 1 means index 0 is never matched. For n <= 0 the loop
    // does not run, so the result is 0.
    var pos = 0
    for (i in 0 until n)
        // After a miss, pos stays -1 for the rest of the loop. Example: "a b c" with n = 2 finds
        // 1, then 3.
        if (pos < 0)
            break
        else
            pos = indexOf(c, pos + 1)
    return pos
}
