/*
 * Set checks that accept null arguments.
 */
package util

fun <T> areDisjoint(set1: Set<T>?, set2: Set<T>?): Boolean {
    when {
        // A null first set counts as disjoint even when the second set is null; a null second set
        // with a non-null first returns false.
        set1 == null -> return true
        set2 == null -> return false
    }
    return set1.intersect(set2).isEmpty()
}

fun <T> containsSafe(set: Set<T>?, e: T): Boolean {
    if (set==null){
        return false
    }
    return set.contains(e)
}
