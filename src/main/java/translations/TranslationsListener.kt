package translations

import localization.sydalio.BooleanCallback

/**
 * Told when the localization layer has loaded its strings (true) or could not (false); it is the
 * layer's BooleanCallback, so it can be handed to Sydalio.update.
 */
interface TranslationsListener : BooleanCallback {
    fun onTranslationsLoaded(isDebuggable: Boolean)

    override fun onResult(value: Boolean) = onTranslationsLoaded(value)
}
