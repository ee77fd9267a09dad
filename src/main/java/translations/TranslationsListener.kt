package translations

import localization.sydalio.BooleanCallback

/**
 * Hears when the localization layer has loaded its translations.
 */
interface TranslationsListener : BooleanCallback {
    fun onTranslationsLoaded(isDebuggable: Boolean)

    override fun onResult(value: Boolean) = onTranslationsLoaded(value)
}
