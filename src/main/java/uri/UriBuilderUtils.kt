package uri

import android.location.Location
import android.net.Uri

object UriBuilderUtils {
    /**
     * Adds "key=latitude,longitude"; without a location the builder stays as it is.
     */
    fun appendLocation(builder: Uri.Builder, key: String, location: Location?): Uri.Builder =
        if (location == null) builder
        else builder.appendQueryParameter(key, "${location.latitude},${location.longitude}")
}
