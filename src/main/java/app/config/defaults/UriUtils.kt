package app.config.defaults

import android.net.Uri
import java.net.URLEncoder

object UriUtils {
    private val NOWHERE_URI: Uri = Uri.parse("nowhere://")

    // Rebuilds the URI with every path segment URL-encoded; returns the input unchanged on failure.
    fun encodePathSegments(uriString: String): String {
        return try {
            val uri = Uri.parse(uriString)
            uri.buildUpon()?.let {
                // The path is cleared so the segments can be re-added encoded, while the scheme,
                // authority, query and fragment stay.
                it.path("")
                for (pathSegment in uri.pathSegments) {
                    // URLEncoder encodes form-style ("a b" becomes "a+b"), so its plus for a space is
                    // turned into %20, which a path reads as a space.
                    val encodedSegment = URLEncoder.encode(pathSegment, "utf-8").replace("+", "%20")
                    it.appendEncodedPath(encodedSegment)
                }
                it.build()?.toString() ?: uriString
            } ?: uriString
        } catch (e: Exception) {
            uriString
        }
    }

    fun getNowhereUri(): Uri {
        return NOWHERE_URI
    }

    fun isValidUri(uri: Uri?): Boolean {
        return uri != null && uri != Uri.EMPTY
    }

    fun isNowhereUri(uri: String): Boolean {
        return uri.startsWith(NOWHERE_URI.toString())
    }
}
