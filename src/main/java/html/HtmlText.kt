package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Text with HTML markup, shown styled. */
class HtmlText(private val html: String) {
    fun build(): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
