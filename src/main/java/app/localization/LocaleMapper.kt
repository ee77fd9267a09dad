/*
 * Turns an operating-system locale string into an AppLocale by matching the language prefix,
 * ignoring case. Most languages collapse to a fixed language-only string, while a few keep the
 * region. Anything unmatched becomes English("en"). The result is computed fresh on each call and
 * no state is kept.
 */
package app.localization

object LocaleMapper {

    fun mapOsLocale(localeOSstring: String): AppLocale {
        // Each check needs the language code followed by "_" or "-", so a bare code with no region
        // (for example "de") is not matched here and ends in the English branch. Branches are
        // tried top to bottom and the first match wins. Since every prefix is distinct, the order
        // does not change the outcome.
        return when {
            localeOSstring.startsWith("zh_", ignoreCase = true) || localeOSstring.startsWith("zh-", ignoreCase = true) -> {
                // Every Chinese variant maps to the same string regardless of region. For example,
                // "zh_CN" yields Chinese("zh_TW").
                AppLocale.Chinese("zh_TW")
            }
            localeOSstring.startsWith("nl_", ignoreCase = true) || localeOSstring.startsWith(
                "nl-",
                ignoreCase = true
            ) -> {
                AppLocale.Dutch("nl_NL")
            }
            localeOSstring.startsWith("da_", ignoreCase = true) || localeOSstring.startsWith(
                "da-",
                ignoreCase = true
            ) -> {
                AppLocale.Dutch("da_DK")
            }
            localeOSstring.startsWith("ar_", ignoreCase = true) || localeOSstring.startsWith(
                "ar-",
                ignoreCase = true
            ) -> {
                AppLocale.Arabic("ar")
            }
            localeOSstring.startsWith("bg_", ignoreCase = true) || localeOSstring.startsWith(
                "bg-",
                ignoreCase = true
            ) -> {
                AppLocale.Bulgarian("bg")
            }
            localeOSstring.startsWith("de_", ignoreCase = true) || localeOSstring.startsWith(
                "de-",
                ignoreCase = true
            ) -> {
                AppLocale.Germany("de")
            }
            localeOSstring.startsWith("iw_", ignoreCase = true) || localeOSstring.startsWith("iw-", ignoreCase = true) -> {
                // Unlike most branches, Hebrew keeps the whole OS string, so the region and the
                // separator survive. For example, "iw-IL" stays "iw-IL".
                AppLocale.Hebrew(localeOSstring)
            }

            localeOSstring.startsWith("hi_", ignoreCase = true) || localeOSstring.startsWith("hi-", ignoreCase = true) -> {
                AppLocale.Hindi("hi")
            }
            localeOSstring.startsWith("it_", ignoreCase = true) || localeOSstring.startsWith("it-", ignoreCase = true) -> {
                AppLocale.Italian("it")
            }
            localeOSstring.startsWith("ja_", ignoreCase = true) || localeOSstring.startsWith("ja-", ignoreCase = true) -> {
                AppLocale.Japanese("ja")
            }
            localeOSstring.startsWith("pt_", ignoreCase = true) || localeOSstring.startsWith("pt-", ignoreCase = true) -> {
                // Portuguese also keeps the full input, so "pt-BR" and "pt_PT" stay distinct, with
                // their original separator and case.
                AppLocale.Portuguese(localeOSstring)
            }
            localeOSstring.startsWith("ru_", ignoreCase = true) || localeOSstring.startsWith("ru-", ignoreCase = true) -> {
                AppLocale.Russian("ru")
            }
            localeOSstring.startsWith("es_", ignoreCase = true) || localeOSstring.startsWith("es-", ignoreCase = true) -> {
                AppLocale.Spanish("es")
            }
            localeOSstring.startsWith("uk_", ignoreCase = true) || localeOSstring.startsWith("uk-", ignoreCase = true) -> {
                AppLocale.Ukraine("uk")
            }
            localeOSstring.startsWith("ur_", ignoreCase = true) || localeOSstring.startsWith("ur-", ignoreCase = true) -> {
                AppLocale.Urdu("ur")
            }
            localeOSstring.startsWith("vi_", ignoreCase = true) || localeOSstring.startsWith(
                "vi-",
                ignoreCase = true
            ) -> {
                AppLocale.Vietnamese("vi")
            }
            else -> {
                // Fallback for every unmatched input, including an empty string. For example,
                // "fr_FR" becomes English("en").
                AppLocale.English("en")
            }
        }
    }
}
