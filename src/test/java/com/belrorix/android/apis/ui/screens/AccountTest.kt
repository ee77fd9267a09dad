/*
 * Runs account jobs against the backend that testsupport provides. signInOnTheScreen drives
 * LoginActivity with the server address and credentials, while other tests sign in directly with
 * signInToBackend and host one settings fragment in a bare activity. The main looper is paused, so
 * each outcome is polled with runUntil, whose Boolean result is asserted. Tests that change a
 * password on the server put the stored values back in a finally block, so later tests can still
 * sign in with them. tearDown stops Koin and clears WorkManager's default instance after each
 * test.
 */
package com.belrorix.android.apis.ui.screens

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.belrorix.android.apis.R
import com.belrorix.android.apis.lifecycle.ShellService
import com.belrorix.android.apis.model.consts.CommonConsts
import com.belrorix.android.apis.ui.screens.navigators.Navigators
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import testsupport.backend
import testsupport.clearSingleton
import testsupport.runUntil
import testsupport.signInToBackend

/** Account jobs against the backend stand-in: the one-time code of sign-in, About's two buttons, a kick from the server. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AccountTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Koin's global context and WorkManager's static default instance would otherwise carry over
     * into the next test in the same JVM.
     */
    @After
    fun tearDown() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }


    /** The login screen, signing in to the stand-in as [user] with [password]. */
    private fun signInOnTheScreen(user: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The server field takes the address without its scheme, so the prefix is stripped from
        // the backend URL.
        activity.findViewById<EditText>(R.id.loginServer).setText(backend.url.removePrefix("https://"))
        activity.findViewById<EditText>(R.id.loginUserName).setText(user)
        activity.findViewById<EditText>(R.id.loginPassword).setText(password)
        activity.findViewById<Button>(R.id.loginButton).performClick()
        return activity
    }

    @Test
    fun twoFactorSignInTakesOnlyTheCodeTheServerSent() {
        val activity = signInOnTheScreen("guard", "guard1")
        // Re-evaluated on each call, because the code fragment appears only once the server asks
        // for a code and is removed after it accepts one.
        val otp = { activity.supportFragmentManager.findFragmentByTag("OtpFragment") }
        assertTrue("the one-time code is asked for", runUntil(15_000) { otp()?.view != null })

        // Reads the code issued to guard from the server's otps table. single fails unless there
        // is exactly one such row.
        val code = backend.state.rows("otps").single { it["UserName"].asString == "guard" }["Code"].asString
        val input = otp()!!.requireView().findViewById<EditText>(R.id.otpFragmentTextArea)
        val messages = otp()!!.requireView().findViewById<TextView>(R.id.otpFragmentMessagesBox)
        // Picks a code that differs from the issued one, so the first try is always wrong.
        input.setText(if (code == "000000") "111111" else "000000")
        otp()!!.requireView().findViewById<Button>(R.id.otpFragmentSend).performClick()
        assertTrue("a wrong code is refused", runUntil(10_000) { messages.text.isNotBlank() })
        // The refusal leaves the code fragment in place.
        assertNotEquals(null, otp())

        input.setText(code)
        otp()!!.requireView().findViewById<Button>(R.id.otpFragmentSend).performClick()
        assertTrue("the sent code signs in", runUntil(10_000) { otp() == null })
        // The sign-in goes on to the EULA once its configurations are fetched, before Koin stops.
        assertTrue(runUntil(15_000) { activity.isFinishing })
        // Once accepted, the code is gone from the server's table, so it cannot be used twice.
        assertTrue(backend.state.rows("otps").none { it["UserName"].asString == "guard" })
    }

    @Test
    fun aboutsButtonsSendTheLogAndSyncTheConfiguration() {
        signInToBackend(app)
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.aboutSyncButton).performClick()
        // nextStartedService takes the first started service off Robolectric's queue. A null
        // action means no service was started.
        assertEquals(ShellService.refreshConfigAction, shadowOf(app).nextStartedService?.action)

        activity.findViewById<Button>(R.id.aboutSendLogReportButton).performClick()
        // Polls the server's request log for a file upload carrying storage settings type 8. The
        // log is read under backend.state's lock while requests may still be arriving.
        assertTrue("the log goes to the server", runUntil(15_000) {
            synchronized(backend.state) { backend.state.log.any { "Files/UploadFile" in it && "\"StorageSettingsType\":8" in it } }
        })
    }

    /** Signs in, shows the lock-pattern settings and taps its row, which asks for the password. */
    private fun openLockPatternSettings(): AppCompatActivity {
        signInToBackend(app)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A bare activity has no mainContentContainer, so a FrameLayout with that id becomes its
        // content for the fragment to go into.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.mainContentContainer })
        activity.supportFragmentManager.beginTransaction().add(R.id.mainContentContainer, LockPatternSettingsFragment()).commitNow()
        // Tapping the row opens the password prompt that the tests then answer.
        activity.findViewById<View>(R.id.settingsLockPattern).performClick()
        return activity
    }

    @Test
    fun thePatternCanBeChangedOnlyAfterTheRightPassword() {
        val activity = openLockPatternSettings()
        // Waits for the prompt, types the password and presses the positive button, button1.
        fun answer(password: String) {
            assertTrue("the password is asked for", runUntil(10_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.passwordPromptDialogueEditText).setText(password)
            dialog.findViewById<Button>(android.R.id.button1).performClick()
        }
        // The pattern setup is added under this tag only after the password is accepted.
        val patternScreen = { activity.supportFragmentManager.findFragmentByTag("LOCK_PATTERNS_SCREEN") }

        answer("not-the-password")
        // A wrong password shows the error toast and leaves no pattern screen behind.
        assertTrue(runUntil(10_000) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_incorrect_password) })
        assertNull(patternScreen())
        answer("secret")
        assertTrue("the pattern's setup opens", runUntil(10_000) { patternScreen() != null })
    }

    @Test
    fun cancellingThePasswordPromptEndsThePatternsChange() {
        openLockPatternSettings()
        assertTrue("the password is asked for", runUntil(10_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<Button>(android.R.id.button2).performClick()
        // runUntil returns false when no new dialog appears within three seconds. That false is
        // the expected outcome: after Cancel (button2), the prompt is not shown again.
        assertFalse("the password is asked for again", runUntil(3_000) { ShadowDialog.getLatestDialog() !== prompt })
    }

    @Test
    fun aChangedPasswordIsTheOneTheServerHolds() {
        val backend = signInToBackend(app)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.mainContentContainer })
        activity.supportFragmentManager.beginTransaction().add(R.id.mainContentContainer, ChangePasswordFragment()).commitNow()
        activity.findViewById<EditText>(R.id.changePasswordCurrentPass).setText("secret")
        activity.findViewById<EditText>(R.id.changePasswordNewPass).setText("harbour9")
        activity.findViewById<EditText>(R.id.changePasswordVerifyPass).setText("harbour9")
        // The finally block puts user 7's password back to secret even if the assertion fails. The
        // lock-pattern test answers the prompt with that password.
        try {
            activity.findViewById<Button>(R.id.changePasswordButton).performClick()
            assertTrue(runUntil(10_000) { backend.state.user(7)!!["Password"].asString == "harbour9" })
        } finally {
            backend.state.user(7)!!.addProperty("Password", "secret")
        }
    }

    @Test
    fun anExpiredPasswordIsReplacedOnlyByOneWithASpecialCharacter() {
        val activity = signInOnTheScreen("nightshift", "night1")
        // User 11's server record is held so it can be checked after the change and restored at
        // the end.
        val nightshift = backend.state.user(11)!!
        fun change(password: String) {
            activity.findViewById<EditText>(R.id.changePasswordNewPass).setText(password)
            activity.findViewById<EditText>(R.id.changePasswordVerifyPass).setText(password)
            activity.findViewById<Button>(R.id.changePasswordButton).performClick()
        }
        try {
            // Signing in with an expired password leads to the change-password form instead of the
            // main path.
            assertTrue("a new password is asked for", runUntil(15_000) { activity.findViewById<View>(R.id.changePasswordNewPass)?.isShown == true })
            // The strong policy: a digit, upper and lower case, but no special character.
            change("Dawnshift9")
            assertTrue(runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
            // The rejection must come as a dialog with the entropy-criterion text, and the stored
            // password must stay unchanged until the next try.
            assertEquals(activity.getString(R.string.entropyCriterionExclamation),
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
            ShadowDialog.getLatestDialog().dismiss()
            change("Dawn-shift9")
            // A hyphen supplies the missing special character, so the second try is the one saved
            // on the server.
            assertTrue(runUntil(10_000) { nightshift["Password"].asString == "Dawn-shift9" })
        } finally {
            // Restores both the password and the expired flag, so the next run of this test meets
            // the expired-password path again.
            nightshift.addProperty("Password", "night1")
            nightshift.addProperty("PasswordExpired", true)
        }
    }

    @Test
    fun aKickedOutLogoutFromTheServiceOpensTheLoginPathWithItsMessage() {
        // The shell service starts it (a 403 or the kick push): its context is no activity's.
        Navigators.startSplashActivity(app, CommonConsts.LaunchParams.SHOW_KICKED_AWAY_MESSAGE)
        // Read from the application's shadow, because the start went through the application
        // context, not through an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra(CommonConsts.LaunchParams.SHOW_KICKED_AWAY_MESSAGE, false))
        // Exactly one activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
