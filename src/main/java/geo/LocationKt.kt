/*
 * Location extensions for age, logging, coordinate checks and formatting, plus a timestamp kept in
 * the extras Bundle, which setRealTimeStamp writes and realTimeStamp reads.
 */
package geo

import android.location.Location
import android.os.Bundle
import app.math.formatDecimal
import com.belrorix.android.apis.model.location.locationdrivers.LocationDriver

private const val KEY_TIME_STAMP = "RealTimeStamp"

fun Location.ageMillis(): Long {
    val now = System.currentTimeMillis()
    return now - time
}

fun Location.describe(): String = "provider=$provider, lat=$latitude, lon=$longitude, acc=${accuracy}m " + "t=${IsoDates.formatMillis(time)} age=${ageMillis()} real=${LocationDriver.isRealLocation(this)}"

val Location.realTimeStamp: Long
    get() {
        // Gives -1 both when the location has no extras and when the key was never set.
        return extras?.getLong(KEY_TIME_STAMP, -1) ?: -1
    }

fun Location.ensureExtras(): Bundle {
    // Attaching the new Bundle to the location is what makes later puts persist.
    return extras ?: Bundle().also { extras = it }
}

fun Location.isSameLocation(to: Location?): Boolean {
    if (to == null) {
        return false
    }
    // Exact double comparison, so coordinates differing in any bit count as different.
    return latitude == to.latitude && longitude == to.longitude
}

fun Location.hasValidCoordinates(): Boolean = longitude in -360.0..360.0 && latitude in -180.0..180.0

fun Location.prettyCoordinates(separator: String = ", "): String =
        formatDecimal(latitude, 4) + separator + formatDecimal(longitude, 4)

fun Location.setRealTimeStamp(value: Long) {
    ensureExtras().putLong(KEY_TIME_STAMP, value)
}
