package units

import android.content.res.Resources
import com.belrorix.android.apis.R
import com.belrorix.android.apis.utils.locale.Localisation

object DistanceFormatter {
    private const val METERS_PER_FOOT = 0.3048
    private const val FEET_PER_MILE = 5280.0

    /**
     * Short distances in meters or feet, longer ones in kilometers or miles; an unknown (negative)
     * distance gives no text.
     */
    fun formatDistance(resources: Resources, unitSystem: Localisation.UnitSystem, meters: Double): String {
        if (meters < 0) return ""
        return if (unitSystem == Localisation.UnitSystem.IMPERIAL) {
            val feet = meters / METERS_PER_FOOT
            if (feet < 1000) resources.getString(R.string.distanceFeet, feet.toInt())
            else resources.getString(R.string.distanceMiles, feet / FEET_PER_MILE)
        } else {
            if (meters < 1000) resources.getString(R.string.distanceMeters, meters.toInt())
            else resources.getString(R.string.distanceKilometers, meters / 1000)
        }
    }
}
