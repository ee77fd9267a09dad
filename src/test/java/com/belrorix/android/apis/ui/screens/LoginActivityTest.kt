/*
 * Robolectric tests of the login form, run with the main looper paused so nothing posted to the
 * main thread runs until the test idles it. Each test builds LoginActivity, fills some fields,
 * clicks the login button and then polls shownMessage for the latest AlertDialog. The first test
 * expects the all-fields message and needs no network step. The second points the form at a closed
 * local port and waits in real time for the failure dialog. After each test Koin is stopped and
 * WorkManager's default instance is cleared.
 */
package com.belrorix.android.apis.ui.screens

import android.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.belrorix.android.apis.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import androidx.work.impl.WorkManagerImpl
import org.koin.core.context.stopKoin
import testsupport.clearSingleton
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginActivityTest {

    /** The application starts Koin (and WorkManager) once per process; each test gets its own application. */
    @After
    fun stopTheApplicationsKoin() {
        stopKoin()
        clearSingleton(WorkManagerImpl::class.java, "sDefaultInstance")
    }

    /**
     * Each pass runs the paused main looper so a posted dialog gets shown. It returns the latest
     * dialog once that dialog is showing or the deadline has passed. With waitMs 0 this takes one
     * or two passes, and the result may be a dialog that is not showing, or null.
     */
    private fun shownMessage(activity: LoginActivity, waitMs: Long = 0): AlertDialog? {
        val deadline = System.currentTimeMillis() + waitMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            // && binds before ||, so the loop ends when a dialog is showing or when the deadline
            // has passed.
            if (dialog != null && dialog.isShowing || System.currentTimeMillis() > deadline) return dialog
            Thread.sleep(20)
        }
    }

    private fun messageOf(dialog: AlertDialog): String =
        dialog.findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun loginWithAnEmptyFieldAsksForAllFields() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Only the user name is filled in, so the server and password fields stay empty.
        activity.findViewById<EditText>(R.id.loginUserName).setText("responder")
        activity.findViewById<Button>(R.id.loginButton).performClick()

        val dialog = shownMessage(activity)
        assertNotNull(dialog)
        assertEquals(activity.getString(R.string.allFieldsAreMandatory), messageOf(dialog!!))
    }

    @Test
    fun loginWithNoServerListeningEndsInTheAppsErrorMessage() {
        // A port that was free a moment ago: nothing answers there.
        val port = ServerSocket(0).use { it.localPort }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.loginServer).setText("http://127.0.0.1:$port")
        activity.findViewById<EditText>(R.id.loginUserName).setText("responder")
        activity.findViewById<EditText>(R.id.loginPassword).setText("secret")
        activity.findViewById<Button>(R.id.loginButton).performClick()

        val dialog = shownMessage(activity, waitMs = 10_000)
        assertNotNull(dialog)
        assertEquals(activity.getString(R.string.loginFailed), shadowOf(dialog).title)
        // The form stays usable once the attempt is over.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, activity.findViewById<Button>(R.id.loginButton).isEnabled)
    }
}
