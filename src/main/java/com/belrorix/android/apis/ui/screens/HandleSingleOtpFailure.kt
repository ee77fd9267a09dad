/*
 * Retries authentication with a phone number and OTP code, then updates the OTP screen with the
 * outcome. The authenticate call runs on the calling thread, and the UI work is then posted to the
 * main dispatcher. A TwoPhaseAuthRequired error only shows a notice that the code was resent. Any
 * other result marks the fragment as a total failure.
 */
package com.belrorix.android.apis.ui.screens

import android.app.AlertDialog

import androidx.lifecycle.lifecycleScope

import com.belrorix.android.apis.R
import com.belrorix.android.apis.model.configuration.datastructs.AuthRetcode
import com.belrorix.android.apis.model.configuration.datastructs.ServerDetails
import com.belrorix.android.apis.ui.screens.authentication.OtpFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import strings.getLocalizedString

fun LoginActivity.handleSingleOtpFailure(
    phone: String,
    code: String,
    fragment: OtpFragment<ServerDetails.Auth>
) {
    val auth = authentication?.authenticate(phone, code)
    fragment.setStatusText(null)
    lifecycleScope.launch(Dispatchers.Main) {
        if (auth?.errorCode == AuthRetcode.TwoPhaseAuthRequired) {
            AlertDialog.Builder(this@handleSingleOtpFailure)
                .setMessage(
                    getLocalizedString(R.string.otpCodeWasResentToYourPhonePleaseCheckYourMessages)
                ).setPositiveButton(
                    getLocalizedString(android.R.string.ok)
                ) { dialog, wich ->

                }.show()
        } else {
            // auth is null here when there is no authentication object, because the safe call
            // skipped authenticate.
            fragment.markFailure(OtpFragment.IterationResult(
                OtpFragment.DoWhat.TOTAL_FAILURE, auth
            ))
        }
    }
}
