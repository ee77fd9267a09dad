/*
 * Checks the localization layer's fallback and its dialog helpers. Sydalio.init runs before each
 * test; strings looked up by resource id, with format arguments, or by name must match the app's
 * own resources. Each dialog helper returns the builder it is given, so the test chains them and
 * shows the result for both the platform and the AppCompat AlertDialog builders. Plural rules are
 * checked for the default locale and after switching to Russian, which the teardown undoes.
 */
package com.sydalio.android

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.view.ContextThemeWrapper
import com.belrorix.android.apis.R
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The localization layer as the app's screens call it (Sydalio.init, then ViewHooks): with no
 * translation service it serves the app's own strings, and its dialog hooks set what they name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewHooksTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // init must run before any lookup, so every test starts from it.
        Sydalio.init(app)
    }

    @After
    fun resetLocale() {
        // The plural test changes the JVM-wide default locale; resetting it keeps the other tests
        // on US English.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun stringsComeFromTheAppsResources() {
        assertEquals(app.getString(R.string.mobilisten_common_okay), ViewHooks.getText(app, R.string.mobilisten_common_okay))
        // The argument 3 is formatted into the resource's text.
        assertEquals("Select at least 3 options.", ViewHooks.getFormattedText(app, R.string.minimum_selections_is_required, 3))
        // translate looks a string up by its resource name instead of its id.
        assertEquals("Chat is not available.", Sydalio.translate("mobilisten_conversation_unavailable"))
    }

    @Test
    fun dialogHooksSetThePartsTheyName() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A listener that does nothing, since only the buttons' text is checked.
        val none = DialogInterface.OnClickListener { _, _ -> }

        // The calls nest innermost first, so title, message, positive and negative button are set
        // in that order on one builder.
        val platform = ViewHooks.setNegativeButton(
            ViewHooks.setPositiveButton(
                ViewHooks.setMessage(ViewHooks.setTitleOnBuilder(AlertDialog.Builder(activity), R.string.ID_SYDALIO_TITLE_ERROR), R.string.mobilisten_conversation_unavailable),
                R.string.mobilisten_common_okay, none),
            R.string.livechat_gdpr_chatconsent_decline, none).show()
        // Title and message are read from Robolectric's shadow, as the platform dialog has no
        // getters for them.
        assertEquals("Error", shadowOf(platform).title)
        assertEquals("Chat is not available.", shadowOf(platform).message)
        assertEquals("OK", platform.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Decline", platform.getButton(DialogInterface.BUTTON_NEGATIVE).text)

        // The AppCompat builder needs an AppCompat theme, so the activity is wrapped with one.
        val themed = ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light)
        val compat = ViewHooks.setNeutralButtonDialog(
            ViewHooks.setNegativeButtonDialog(
                ViewHooks.setPositiveButtonDialog(
                    ViewHooks.setTitleOnDialog(androidx.appcompat.app.AlertDialog.Builder(themed), R.string.ID_SYDALIO_TITLE_ERROR),
                    R.string.mobilisten_common_okay, none),
                R.string.livechat_gdpr_chatconsent_decline, none),
            R.string.livechat_gdpr_learnmore, none).show()
        assertEquals("OK", compat.getButton(DialogInterface.BUTTON_POSITIVE).text)
        assertEquals("Decline", compat.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // All three buttons show texts taken from the app's resources by id.
        assertEquals("Learn more", compat.getButton(DialogInterface.BUTTON_NEUTRAL).text)
    }

    @Test
    fun pluralFormsFollowTheLanguage() {
        assertEquals(Sydalio.PluralRule.One, Sydalio.getPluralRule(1))
        assertEquals(Sydalio.PluralRule.Other, Sydalio.getPluralRule(2))
        // Russian uses the few form for 3 and the many form for 5, whereas the default locale
        // gives only one and other for 1 and 2.
        Locale.setDefault(Locale.forLanguageTag("ru"))
        assertEquals(Sydalio.PluralRule.Few, Sydalio.getPluralRule(3))
        assertEquals(Sydalio.PluralRule.Many, Sydalio.getPluralRule(5))
    }

    private fun shadowOf(dialog: AlertDialog) = org.robolectric.Shadows.shadowOf(dialog)
}
