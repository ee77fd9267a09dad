package localization

import java.util.Locale

/** The language the app's strings take for a device locale ("de_DE" gives "de-DE"). */
class LanguageResources private constructor(private val locale: Locale) {

    /** The locale as a language tag, as Sydalio.setLanguage takes it; null for an empty locale. */
    fun acceptedLanguages(): String? = locale.toLanguageTag().takeIf { it != "und" }

    companion object {
        /** From a locale's text form, e.g. Locale.toString()'s "de_DE". */
        @JvmStatic
        fun from(locale: String): LanguageResources = LanguageResources(Locale.forLanguageTag(locale.replace('_', '-')))
    }
}
