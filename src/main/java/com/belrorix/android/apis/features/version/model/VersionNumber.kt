/*
 * Dotted version held as a list of integer parts. compareTo and equals both walk the longer length
 * and treat missing trailing parts as zero, so 1.2 equals 1.2.0. alter returns a modified copy,
 * and toString rebuilds the dotted text.
 */
package com.belrorix.android.apis.features.version.model

class VersionNumber (private val values: List<Int>) : Comparable<VersionNumber> {

    /**
     * Rewrites one part as decimal text and parses the result, using 0 if it is empty; an
     * out-of-range position gives an unchanged copy. For example, [1,25,3] with alter(1, "5", "")
     * becomes [1,2,3].
     */
    fun alter(position: Int, from: String, to: String): VersionNumber {
        val org = ArrayList<Int>()
        org.addAll(values)
        if (position < values.size) {
            var alterString: String = values[position].toString()
            alterString = alterString.replace(from, to)
            org[position] = if (isEmpty(alterString)) 0 else alterString.toInt()
        }
        return VersionNumber(org)
    }

    override fun equals(other: Any?): Boolean {
        // The smart cast makes the call pick the private VersionNumber overload; anything else
        // falls back to reference equality.
        return when (other) {
            is VersionNumber -> this.equals(other)
            else -> {
                super.equals(other)
            }
        }

    }

    fun length(): Int {
        return values.size
    }

    override fun toString(): String {
        // No padding is applied, so [1,0] prints "1.0" even though it equals [1].
        return values.joinToString(separator = ".", prefix = "", postfix = "")
    }

    override fun compareTo(other: VersionNumber): Int {
        val max = kotlin.math.max(values.size, other.values.size)
        for (index in 0 until max) {
            // missing trailing parts count as 0
            val a = if (index >= values.size) 0 else values[index]
            val b = if (index >= other.values.size) 0 else other.values[index]
            if (a - b != 0) {
                // The sign follows the first differing part, and the magnitude grows for earlier
                // parts. For example, [1,2] against [1,4] gives -2*10*1 = -20.
                return (a - b) * 10*(max - index)
            }
        }
        return 0
    }

    private fun isEmpty(value: String?): Boolean {
        if ((null == value) || (value.isNullOrEmpty()))
            return true
        return false
    }

    private fun equals(other: VersionNumber): Boolean {
        val max = kotlin.math.max(values.size, other.values.size)
        for (index in 0 until max) {
            val a = if (index >= values.size) 0 else values[index]
            val b = if (index >= other.values.size) 0 else other.values[index]
            if (a - b != 0) {
                return false
            }
        }
        return true
    }


}
