/*
 * Answers whether a Date is strictly later than Clock.now(); a date equal to now counts as not in
 * the future.
 */
package time

import java.util.Date

object DateChecks {
    fun isInFuture(date: Date): Boolean = date.time > Clock.now()
}
