package urls

import android.webkit.URLUtil

object UrlValidator {
    /** A well-formed URL of a scheme the platform knows; null or blank is not one. */
    fun isValidUrl(url: String?): Boolean = !url.isNullOrBlank() && URLUtil.isValidUrl(url)
}
