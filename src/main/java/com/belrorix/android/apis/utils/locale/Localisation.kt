/*
 * Derives locale-dependent settings from the device's default Locale: a language-country tag, a
 * right-to-left flag, a metric or imperial unit system, and name order. localeTag normalises
 * language aliases and forces the country for a few languages. formatName matches that tag against
 * name-order patterns. unitSystemName prefers an organisation setting from ConfigurationStore and
 * otherwise falls back to the locale's country.
 */
package com.belrorix.android.apis.utils.locale

import com.belrorix.android.apis.model.configuration.ConfigurationStore
import com.belrorix.android.apis.model.consts.CommonConsts
import app.regex.RegexUtils
import app.http.headers.Strings
import java.util.Locale

object Localisation {
    /**
     * Entries are lowercase because unitSystemFor lowercases the country before checking
     * membership.
     */
    private val imperialCountries = setOf("uk", "gb", "us")
    // locales that put the last name first
    private val nameOrderLocales = arrayOf("zh.*", "ko.*")

    private val languageAliases = HashMap<String, String>()

    init {
        // The code "iw" is rewritten to "he" so that the Hebrew branch in localeTag matches either
        // form.
        languageAliases["iw"] = "he"
    }

    private fun normalizeLanguage(language: String): String {
        val alias = languageAliases[language.lowercase()]
        return alias ?: language
    }

    /**
     * This is evaluated once, when the object is initialised, so later locale changes are not
     * seen. It lists both "iw" and "he" because no aliasing is applied here.
     */
    val rightToLeft =
        setOf("iw", "he", "ar", "ur", "fa", "yi")
            .contains(Locale.getDefault().language.lowercase())

    val localeTag: String
        get() {
            val locale = Locale.getDefault()

            val languageInput = normalizeLanguage(locale.language)
            var countryInput = locale.country

            // country code aliases
            if (languageInput.startsWith("en", ignoreCase = true)) {
                // A forced country is lowercase, so en_GB yields "en-us". Otherwise the Locale
                // country is kept as is, so fr_FR yields "fr-FR".
                countryInput = "us"
            } else if (languageInput.startsWith("he", ignoreCase = true)) {
                countryInput = "il"
            } else if (languageInput.startsWith("ru", ignoreCase = true)) {
                countryInput = "ru"
            }

            // If the country is empty, only the language is returned. If both are empty, the
            // result is "en-us", unless a country alone is present.
            return if (Strings.allNotEmpty(languageInput, countryInput)) {
                "$languageInput-${countryInput}"
            } else if (Strings.allNotEmpty(languageInput)) {
                languageInput
            } else {
                if (Strings.allNotEmpty(countryInput)) countryInput else "en-us"
            }
        }

    val unitSystemName: String
        get() {
            val configs = ConfigurationStore.getInstance().orgConfigs
            // unitSystemFor(null) supplies the default from the device country when nothing can be
            // extracted from null.
            val defaultValue =  if (unitSystemFor(null) === UnitSystem.METRIC) "metric" else "imperial"

            // org config 76: unit system
            return when (configs.get(CommonConsts.OrgConfigs.DISTANCE_UNIT_SYSTEM_TYPE)) {
                "1" -> "imperial"
                "2" -> "metric"
                else -> defaultValue
            }
        }

    fun unitSystemFor(s: String?): UnitSystem {
        // The first regex group is the part after "_" or "-". For example, "en_GB" gives "gb",
        // which means IMPERIAL, and "fr-FR" gives "fr", which means METRIC.
        val countryCode = (RegexUtils.extractFirstGroup("\\w+[_-](\\w+)", s) ?: Locale.getDefault().country).lowercase()

        return when (imperialCountries.contains(countryCode)) {
            true -> UnitSystem.IMPERIAL
            else -> UnitSystem.METRIC
        }
    }

    fun formatName(firstName: String, lastName: String): String {
        val localeTag = this.localeTag

        var lastNameFirst = false
        for (i in nameOrderLocales.indices) {
            // containsMatchIn matches anywhere in the tag, so "zh-CN" puts the last name first. A
            // new Regex is compiled on each call.
            if (Regex(nameOrderLocales[i]).containsMatchIn(localeTag)) {
                lastNameFirst = true
                break
            }
        }

        return if (lastNameFirst) "$lastName $firstName" else "$firstName $lastName"
    }

    enum class UnitSystem {
        METRIC, IMPERIAL;

        companion object {
            /**
             * Only the exact lowercase "imperial" gives IMPERIAL. "Imperial", an empty string and
             * any other value all give METRIC.
             */
            fun parse(verb: String) = if (Strings.allNotEmpty(verb) && verb == "imperial") IMPERIAL else
                METRIC
        }
    }
}
