// Stand-in for the map SDK's coordinate formatter (the Esri runtime, which no registry serves):
// the one call the map picker makes, writing a coordinate as decimal degrees.
package ye

import com.google.android.gms.maps.model.LatLng
import java.util.Locale

object CoordinateFormatter {
    /** "lat, lon" with [decimals] digits after the point, e.g. "32.085, 34.782". */
    fun format(latLng: LatLng, decimals: Int): String =
        String.format(Locale.US, "%.${decimals}f, %.${decimals}f", latLng.latitude, latLng.longitude)
}
