/*
 * Defines the set of locales the app can represent: each subtype is a language-specific wrapper
 * around one locale string. The base class exposes that string as fixedLocaleString, so callers
 * can read it without knowing which subtype they hold.
 */
package app.localization

/**
 * Each subtype passes its own localeString straight up as fixedLocaleString. The same value is
 * therefore reachable through both properties, and data-class equality compares it.
 */
sealed class AppLocale(val fixedLocaleString: String) {
    data class English(val localeString: String) : AppLocale(localeString)
    data class Hebrew(val localeString: String) : AppLocale(localeString)
    data class Portuguese(val localeString: String) : AppLocale(localeString)
    data class Chinese(val localeString: String) : AppLocale(localeString)
    data class Dutch(val localeString: String) : AppLocale(localeString)
    data class Arabic(val localeString: String) : AppLocale(localeString)
    data class Bulgarian(val localeString: String) : AppLocale(localeString)
    data class Germany(val localeString: String) : AppLocale(localeString)
    data class Hindi(val localeString: String) : AppLocale(localeString)
    data class Italian(val localeString: String) : AppLocale(localeString)
    data class Japanese(val localeString: String) : AppLocale(localeString)
    data class Russian(val localeString: String) : AppLocale(localeString)
    data class Spanish(val localeString: String) : AppLocale(localeString)
    data class Ukraine(val localeString: String) : AppLocale(localeString)
    data class Urdu(val localeString: String) : AppLocale(localeString)
    data class Vietnamese(val localeString: String) : AppLocale(localeString)
}
