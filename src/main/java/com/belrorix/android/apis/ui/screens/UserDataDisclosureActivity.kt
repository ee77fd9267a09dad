/*
 * Shows the data-use disclosure with five checkboxes, and the accept button's enabled state
 * follows whether all of them are checked. Accepting stores a flag in private shared preferences,
 * which SplashActivity reads through isDataDisclosureAccepted. It then opens the permissions or
 * bootstrap screen, carrying over the launch bundle from this activity's intent. Declining
 * finishes without storing anything, so the next launch returns here. All texts are localized with
 * the app name substituted, and some are parsed as HTML.
 */
package com.belrorix.android.apis.ui.screens

import com.sydalio.android.ViewHooks
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.belrorix.android.apis.BuildConfig
import com.belrorix.android.apis.R
import com.belrorix.android.apis.features.permissions.utils.PermissionValuesUtil
import strings.getLocalizedString

class UserDataDisclosureActivity : AppCompatActivity() {
    companion object UserDataDisclosureLogic {
        /**
         * This is the name of the preferences file. clearDisclosureAcceptance clears every key in
         * it, not only the acceptance flag.
         */
        private const val APP_PREFERENCES_KEY = "UserDataDisclosureActivity"
        private const val USER_DATA_DISCLOSURE_ACCEPTED_PREF_KEY = "UserDataDisclosureAccepted"

        fun isDataDisclosureAccepted(context: Context): Boolean {
            val prefs = context.getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE)
            // Defaults to false, so an absent key (for example after a clear) counts as not
            // accepted.
            return prefs.getBoolean(USER_DATA_DISCLOSURE_ACCEPTED_PREF_KEY, false)
        }

        fun clearDisclosureAcceptance(context: Context) {
            val prefs = context.getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE)
            prefs.edit().clear().apply()
        }

        /** Accept button click handler */
        private fun onAcceptClicked(
            acceptButton: Button,
            activity: UserDataDisclosureActivity,
            it: View,
        ) {
            val preferences = acceptButton.context.getSharedPreferences(APP_PREFERENCES_KEY, Context.MODE_PRIVATE)
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so isDataDisclosureAccepted returns true right afterwards in this process.
            preferences.edit().putBoolean(USER_DATA_DISCLOSURE_ACCEPTED_PREF_KEY, true).apply()

            val permissionValuesUtil = PermissionValuesUtil(activity)
            // The next screen depends on whether permissions are still missing. setFlags replaces
            // any existing flags with SINGLE_TOP. The bundle read from this activity's own intent
            // is attached to the new one.
            val intent =
                if (permissionValuesUtil.needToOpenPermissionsActivity()) {
                    IntentFactory.attachLaunchBundle(
                        IntentFactory.createPermissionsIntent(activity)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        IntentFactory.extractLaunchBundle(activity.intent),
                    )
                } else {
                    IntentFactory.attachLaunchBundle(
                        IntentFactory.createBootstrapIntent(activity)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                        IntentFactory.extractLaunchBundle(activity.intent),
                    )
                }
            activity.startActivity(intent)
            activity.finish()
        }

        /** Decline button click handler */
        private fun onDeclineClicked(
            activity: UserDataDisclosureActivity,
            it: View,
        ) {
            // No flag is written, so SplashActivity sends the user here again on the next launch.
            activity.finish()
        }
    }

    /**
     * Used both to attach the listeners and to check that every box is ticked.
     */
    private val checkboxIds =
        listOf(
            R.id.dataSensitivityDisclosureMessageLocationCheckbox,
            R.id.dataSensitivityDisclosureMessageMediaCheckbox,
            R.id.dataSensitivityDisclosureMessageCameraCheckbox,
            R.id.dataSensitivityDisclosureMessageAudioCheckbox,
            R.id.dataSensitivityDisclosureMessageInventoryCheckbox,
        )

    /**
     * True only when all five boxes are checked. Each call looks the boxes up by ID again.
     */
    private fun areAllCheckboxesChecked(): Boolean =
        checkboxIds.all { findViewById<CheckBox>(it).isChecked }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewHooks.wrapContext(newBase))
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        ViewHooks.onCreateView(name, context, attrs)
        return super.onCreateView(name, context, attrs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_user_data_disclosure)

        // The branding background depends on the build's application ID.
        if (BuildConfig.APPLICATION_ID.contains("com.belrorix.android.apis")) {
            findViewById<ImageView>(R.id.disclosureImageView)
                .setBackgroundColor(getColor(R.color.brandingColor))
        }

        findViewById<TextView>(R.id.dataSensitivityDisclosureTitle).text =
            toSpanned(
                getLocalizedString(R.string.dataSensitivityDisclosureTitle, getLocalizedString(R.string.app_name)),
            )

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageStart).text =
            toSpanned(
                getLocalizedString(
                    R.string.dataSensitivityDisclosureMessageStart,
                    getLocalizedString(R.string.app_name),
                    getLocalizedString(R.string.app_name),
                ),
            )

        // The support email fills two format arguments after the app name. The text is parsed as
        // HTML and, together with LinkMovementMethod below, its links become clickable.
        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageEnd).text =
            HtmlCompat.fromHtml(
                getLocalizedString(
                    R.string.dataSensitivityDisclosureMessageEnd,
                    getLocalizedString(R.string.app_name),
                    ViewHooks.getText(this, R.string.support_email),
                    ViewHooks.getText(this, R.string.support_email),
                ),
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) HtmlCompat.FROM_HTML_MODE_COMPACT else HtmlCompat.FROM_HTML_MODE_LEGACY,
            )
        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageEnd).movementMethod =
            LinkMovementMethod.getInstance()

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageLocationTextView).text =
            getLocalizedString(R.string.dataSensitivityDisclosureMessageLocation, getLocalizedString(R.string.app_name))

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageMediaTextView).text =
            getLocalizedString(R.string.dataSensitivityDisclosureMessageMedia, getLocalizedString(R.string.app_name))

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageCameraTextView).text =
            getLocalizedString(R.string.dataSensitivityDisclosureMessageCamera, getLocalizedString(R.string.app_name))

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageAudioTextView).text =
            getLocalizedString(R.string.dataSensitivityDisclosureMessageAudio, getLocalizedString(R.string.app_name))

        findViewById<TextView>(R.id.dataSensitivityDisclosureMessageInventoryTextView).text =
            getLocalizedString(R.string.dataSensitivityDisclosureMessageInventory, getLocalizedString(R.string.app_name))

        findViewById<Button>(R.id.dataSensitivityDisclosureAcceptButton).apply {
            text = getLocalizedString(R.string.dataSensitivityDisclosureAcceptButton, getLocalizedString(R.string.app_name))

            // Fetch the drawable tint list from color resources.
            val colorStateList = this.context.resources.getColorStateList(R.color.user_data_accept_tint, null)
            // Tints the button's compound drawables with the accept tint color state list.
            setCompoundDrawableTintList(colorStateList)

            setOnClickListener {
                onAcceptClicked(this, this@UserDataDisclosureActivity, it)
            }
        }
        findViewById<Button>(R.id.dataSensitivityDisclosureDeclineButton).apply {
            text = getLocalizedString(R.string.dataSensitivityDisclosureDeclineButton, getLocalizedString(R.string.app_name))

            setOnClickListener {
                onDeclineClicked(this@UserDataDisclosureActivity, it)
            }
        }

        // Every check change recomputes the enabled state from all boxes. This code does not set
        // the button's initial enabled state.
        checkboxIds.forEach { checkboxId ->
            val checkBox = findViewById<CheckBox>(checkboxId)
            checkBox.setOnCheckedChangeListener { _, _ ->
                val acceptButton = findViewById<Button>(R.id.dataSensitivityDisclosureAcceptButton)
                acceptButton.isEnabled = areAllCheckboxesChecked()
            }
        }
    }

    /**
     * Parses HTML in the localized strings, using COMPACT mode on API 24 and above and LEGACY mode
     * below.
     */
    fun toSpanned(string: String): Spanned {
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                HtmlCompat.FROM_HTML_MODE_COMPACT
            } else {
                HtmlCompat.FROM_HTML_MODE_LEGACY
            }

        return HtmlCompat.fromHtml(string, flags)
    }
}
